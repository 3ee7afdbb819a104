package com.valtarex.util;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Reads a JSON text into maps, lists and values: an object becomes a HashMap, an array a List,
 * true/false a Boolean (parsing is done by json-simple).
 */
public class JSONReader
{
    public Object read(String json) throws ParseException
    {
        // A new parser on every call, because a JSONParser keeps state between parses.
        return new JSONParser().parse(json);
    }
}
