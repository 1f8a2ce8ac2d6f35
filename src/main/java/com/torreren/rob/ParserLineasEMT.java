package com.torreren.rob;

/** Reads the EMT line file of the data update (datos_emt.dat, "name%code" lines), in file order. */
public class ParserLineasEMT extends ParserEstacionMetro {
}
