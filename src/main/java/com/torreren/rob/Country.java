/*
 * Plain holder for four public strings, with a no-argument constructor and a constructor that sets
 * all four; toString returns only the name.
 */
package com.torreren.rob;

public class Country {
	public String name;
    public String abbreviation;
    public String color;
    public String resourceId;
    
    public Country(){
    }

    public Country(String name, String abbreviation, String color, String resourceId) {
        this.name = name;
        this.abbreviation = abbreviation;
        this.color = color;
        this.resourceId = resourceId;
    }
    
    @Override
    public String  toString(){
    	// Anything that renders this object through toString shows just the name.
    	return this.name;
    }
}
