/*
 * Contract for writing a protobuf Message as JSON through three methods: pretty, name-field and
 * number-field. Each takes a whole message and may throw Jackson generation, I/O or PBJSON
 * exceptions.
 */
package com.ralretia.util.pbjson;

import com.google.protobuf.Message;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;

public interface PBJsonWriter
{

    public void prettyWrite(Message message) throws JsonGenerationException, IOException, PBJSONException;

    public void nameFieldWrite(Message message) throws JsonGenerationException, IOException, PBJSONException;

    public void numberFieldWrite(Message message) throws JsonGenerationException, IOException, PBJSONException;
}
