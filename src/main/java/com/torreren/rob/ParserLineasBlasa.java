package com.torreren.rob;

/** Reads the interurban line file of the data update (datos_blasa.dat, the same "name%code" lines as datos.dat). */
public class ParserLineasBlasa extends ParserEstacionMetro {
}
