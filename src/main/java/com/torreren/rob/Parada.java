package com.torreren.rob;

/** A stop of a route; only listed so far. */
public class Parada {
}
