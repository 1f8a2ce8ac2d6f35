/*
 * Records past search queries only, with no second display line, and serves them back as recent
 * search suggestions.
 */
package com.torreren.rob.provider;

import android.content.SearchRecentSuggestionsProvider;

public class StationSuggestionProvider extends SearchRecentSuggestionsProvider {
    public StationSuggestionProvider() {
        setupSuggestions("com.torreren.rob.provider.stationsuggestionprovider", DATABASE_MODE_QUERIES);
    }
}
