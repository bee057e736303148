/*
 * Contract for reading JSON into a protobuf Message through a caller-supplied builder, then
 * returning a set of skipped field names.
 */
package com.ralretia.util.pbjson;

import com.google.protobuf.Message;

import java.io.IOException;
import java.util.Set;

import org.codehaus.jackson.JsonParseException;

public interface PBJsonParser
{

    public Message parse(Message.Builder builder) throws JsonParseException, PBJSONException, IOException;

    public Set<String> getSkippedFields();
}
