/*
 * Reads one JSON object from a Jackson token stream into a protobuf builder, recursing into nested
 * objects for message-typed fields. SubParser walks the keys of one object, resolves each key to a
 * field by bracketed extension name, by number or by name, and hands the value to a FieldParser
 * that converts the current token by the field's Java type and sets or appends it on the builder.
 * Every parser shares the one JsonParser, so each step relies on the cursor being left on the last
 * token it consumed. Unknown keys are skipped and recorded, and parse errors carry the path of
 * message fields leading to the failure.
 */
package com.ralretia.util.pbjson;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.EnumValueDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistry.ExtensionInfo;
import com.google.protobuf.Message;
import com.google.protobuf.Message.Builder;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PBJsonParserImpl implements PBJsonParser
{

    private static final Logger log = LoggerFactory.getLogger(PBJsonParserImpl.class);

    private final JsonParser jsonParser;
    private final ExtensionRegistry registry;
    /**
     * Names of JSON keys that matched no field, collected across all nesting levels of every parse
     * on this instance; repeated names collapse in the set.
     */
    private final Set<String> skipped;

    private PBJsonParserImpl(JsonParser jsonParser, ExtensionRegistry registry)
    {

        this.jsonParser = jsonParser;
        this.registry = registry;
        this.skipped = new HashSet<String>();
    }

    public static PBJsonParser newParser(Reader reader, ExtensionRegistry registry) throws JsonParseException, IOException
    {

        JsonFactory jsonFactory = new JsonFactory();
        JsonParser jsonParser = jsonFactory.createJsonParser(reader);

        return new PBJsonParserImpl(jsonParser, registry);
    }

    @Override
    public Set<String> getSkippedFields()
    {
        // Callers get a read-only view that still reflects keys skipped by later parses.
        return Collections.unmodifiableSet(skipped);
    }

    @Override
    public Message parse(Message.Builder builder) throws JsonParseException, PBJSONException, IOException
    {

        // Moves the cursor onto the first token, which subParse requires to be the opening brace
        // of the top-level object; empty input gives null here and fails with "Expected JSON
        // Object Start".
        jsonParser.nextToken();

        // A null parent field marks the root, so error paths for the root's fields start empty.
        SubParser subParser = new SubParser(builder, null);

        Message m = subParser.subParse();

        // subParse stops on the closing brace of the root object; any further token, such as a
        // second object after the first, makes the input invalid, while end of input yields null.
        JsonToken lastToken = jsonParser.nextToken();
        if (lastToken != null) {

            throw new PBJSONException("Did not expect anything here");
        }

        return m;
    }

    /**
     * Parses one JSON object into one builder; parentField is the FieldParser of the message field
     * whose value this object is, or null at the root.
     */
    private class SubParser
    {

        private final Builder builder;
        private final FieldParser parentField;

        private SubParser(Builder builder, FieldParser parentField)
        {

            this.builder = builder;
            this.parentField = parentField;
        }

        /**
         * The path lists the message fields from the root down to this object, not the field that
         * failed, whose full name callers put in the message text; e.g. a bad int in field b
         * inside message field a gives the path [a].
         */
        private PBJSONException newParseException(String message)
        {

            List<String> fields = new ArrayList<String>();
            if (parentField != null) {

                parentField.fillFieldList(fields);
            }

            return new PBJSONException(message, fields);
        }

        /**
         * Converts the value token at the cursor for one field; for repeated fields it is called
         * once per array element.
         */
        private class FieldParser
        {

            private final FieldDescriptor field;
            /**
             * Set only when the field came from a bracketed key, so a nested message builder can
             * be taken from the extension's default instance.
             */
            private final ExtensionInfo extension;

            private FieldParser(FieldDescriptor field, ExtensionInfo extension)
            {
                this.field = field;
                this.extension = extension;
            }

            /**
             * Walks up through the enclosing SubParser's parentField first so names are added root
             * first; e.g. field c inside b inside a yields [a, b, c].
             */
            private void fillFieldList(List<String> fields)
            {

                if (parentField != null) {
                    parentField.fillFieldList(fields);
                }

                fields.add(field.getName());
            }

            private void parseString() throws PBJSONException, JsonParseException, IOException
            {

                String aString = null;

                // Besides strings, integer tokens are accepted and stored as their text, e.g. 42
                // becomes "42"; JSON null leaves the field untouched, which for a repeated field
                // means that element is dropped.
                JsonToken valueToken = jsonParser.getCurrentToken();
                if (valueToken == JsonToken.VALUE_NUMBER_INT) {

                    aString = jsonParser.getText();

                } else if (valueToken == JsonToken.VALUE_NULL) {

                    return;

                } else if (valueToken != JsonToken.VALUE_STRING) {

                    throw new PBJSONException("Expected JSON string value for field: " + field.getFullName());
                }

                aString = jsonParser.getText();

                if (field.isRepeated()) {

                    builder.addRepeatedField(field, aString);

                } else {

                    builder.setField(field, aString);
                }
            }

            private void parseInt() throws PBJSONException, JsonParseException, IOException
            {

                Integer anInt = null;

                JsonToken valueToken = jsonParser.getCurrentToken();
                // Quoted numbers are accepted, e.g. "42"; a string that is not a valid int, such
                // as "4.2" or "3000000000", fails with the field's name.
                if (valueToken == JsonToken.VALUE_STRING) {

                    try {

                        anInt = Integer.parseInt(jsonParser.getText());

                    } catch (NumberFormatException nfe) {

                        throw newParseException("Expected JSON int value for field " + field.getFullName());
                    }

                } else if (valueToken != JsonToken.VALUE_NUMBER_INT) {

                    throw newParseException("Expected JSON int value for field " + field.getFullName());

                } else {

                    anInt = jsonParser.getIntValue();
                }

                if (field.isRepeated()) {

                    builder.addRepeatedField(field, anInt.intValue());

                } else {

                    builder.setField(field, anInt.intValue());
                }
            }

            /**
             * Same rules as parseInt with a 64-bit range, so "3000000000" is accepted here.
             */
            private void parseLong() throws PBJSONException, JsonParseException, IOException
            {

                Long aLong = null;

                JsonToken valueToken = jsonParser.getCurrentToken();
                if (valueToken == JsonToken.VALUE_STRING) {

                    try {

                        aLong = Long.parseLong(jsonParser.getText());

                    } catch (NumberFormatException nfe) {

                        throw newParseException("Expected JSON int value for field " + field.getFullName());
                    }

                } else if (valueToken != JsonToken.VALUE_NUMBER_INT) {

                    throw newParseException("Expected JSON int value for field " + field.getFullName());

                } else {

                    aLong = jsonParser.getLongValue();
                }

                if (field.isRepeated()) {

                    builder.addRepeatedField(field, aLong.longValue());

                } else {

                    builder.setField(field, aLong.longValue());
                }
            }

            private void parseFloat() throws PBJSONException, JsonParseException, IOException
            {

                Float aFloat = null;

                JsonToken valueToken = jsonParser.getCurrentToken();
                // Strings go through Float.parseFloat, so forms such as "1e3" or "NaN" are
                // accepted; integer tokens are widened, e.g. 7 becomes 7.0f.
                if (valueToken == JsonToken.VALUE_STRING) {

                    try {

                        aFloat = Float.parseFloat(jsonParser.getText());

                    } catch (NumberFormatException nfe) {

                        throw newParseException("Expected JSON float value for field " + field.getFullName());
                    }

                } else if (valueToken == JsonToken.VALUE_NUMBER_FLOAT) {

                    aFloat = jsonParser.getFloatValue();

                } else if (valueToken == JsonToken.VALUE_NUMBER_INT) {

                    aFloat = jsonParser.getFloatValue();

                } else {

                    throw newParseException("Expected JSON float value for field " + field.getFullName());
                }

                if (field.isRepeated()) {

                    builder.addRepeatedField(field, aFloat.floatValue());

                } else {

                    builder.setField(field, aFloat.floatValue());
                }
            }

            private void parseDouble() throws PBJSONException, JsonParseException, IOException
            {

                Double aDouble = null;

                JsonToken valueToken = jsonParser.getCurrentToken();
                // Mirrors parseFloat with double precision.
                if (valueToken == JsonToken.VALUE_STRING) {

                    try {

                        aDouble = Double.parseDouble(jsonParser.getText());

                    } catch (NumberFormatException nfe) {

                        throw newParseException("Expected JSON double value for field " + field.getFullName());
                    }

                } else if (valueToken == JsonToken.VALUE_NUMBER_FLOAT) {

                    aDouble = Double.valueOf(jsonParser.getDoubleValue());

                } else if (valueToken == JsonToken.VALUE_NUMBER_INT) {

                    aDouble = jsonParser.getDoubleValue();

                } else {

                    throw newParseException("Expected JSON double value for field " + field.getFullName());
                }

                if (field.isRepeated()) {

                    builder.addRepeatedField(field, aDouble.doubleValue());

                } else {

                    builder.setField(field, aDouble.doubleValue());
                }
            }

            private void parseBoolean() throws PBJSONException, JsonParseException, IOException
            {

                Boolean aBoolean = null;

                JsonToken valueToken = jsonParser.getCurrentToken();
                if (valueToken == JsonToken.VALUE_STRING) {

                    // Boolean.parseBoolean is true only for "true" in any letter case; every other
                    // string, including "1" or "yes", gives false rather than an error.
                    aBoolean = Boolean.parseBoolean(jsonParser.getText());

                } else if (valueToken == JsonToken.VALUE_NUMBER_INT) {

                    // Only 0 and 1 map to false and true; any other integer, such as 2, is
                    // rejected.
                    aBoolean = jsonParser.getIntValue() == 0 ? Boolean.valueOf(false) : jsonParser.getIntValue() == 1 ? Boolean.valueOf(true) : null;
                    if (aBoolean == null) {

                        throw newParseException("Expected JSON boolean value for field " + field.getFullName());
                    }

                } else if (valueToken == JsonToken.VALUE_FALSE || valueToken == JsonToken.VALUE_TRUE) {

                    aBoolean = (valueToken == JsonToken.VALUE_FALSE) ? Boolean.FALSE : Boolean.TRUE;

                } else {

                    throw newParseException("Expected JSON boolean value for field " + field.getFullName());
                }

                if (field.isRepeated()) {

                    builder.addRepeatedField(field, aBoolean.booleanValue());

                } else {

                    builder.setField(field, aBoolean.booleanValue());
                }
            }

            private void parseMessage() throws PBJSONException, JsonParseException, IOException
            {

                Builder subBuilder = null;

                // A regular field's builder comes from the parent builder, an extension's from its
                // registered default instance.
                if (extension == null) {

                    subBuilder = builder.newBuilderForField(field);

                } else {

                    subBuilder = extension.defaultInstance.newBuilderForType();
                }

                // Passing this FieldParser as parent lets errors inside the nested object report
                // the path through this field; the cursor must already be on the nested object's
                // opening brace, and subParse leaves it on the matching closing brace.
                SubParser subParser = new SubParser(subBuilder, this);
                Message aMessage = subParser.subParse();

                if (field.isRepeated()) {

                    builder.addRepeatedField(field, aMessage);

                } else {

                    builder.setField(field, aMessage);
                }
            }

            private void parseEnum() throws PBJSONException, JsonParseException, IOException
            {

                EnumValueDescriptor anEnum = null;

                JsonToken valueToken = jsonParser.getCurrentToken();
                if (valueToken == JsonToken.VALUE_STRING || valueToken == JsonToken.VALUE_NUMBER_INT) {

                    if (valueToken == JsonToken.VALUE_STRING) {

                        String name = jsonParser.getText();

                        // Name matching tries the exact name, then upper case, then lower case,
                        // then a case-insensitive scan of all values, so "red", "Red" and "RED"
                        // all match a value named RED.
                        anEnum = field.getEnumType().findValueByName(name);

                        if (anEnum == null) {

                            anEnum = field.getEnumType().findValueByName(name.toUpperCase());
                        }

                        if (anEnum == null) {

                            anEnum = field.getEnumType().findValueByName(name.toLowerCase());
                        }

                        if (anEnum == null) {

                            for (EnumValueDescriptor enumValueDescriptor : field.getEnumType().getValues()) {

                                if (enumValueDescriptor.getName().equalsIgnoreCase(name)) {

                                    anEnum = enumValueDescriptor;
                                    break;
                                }
                            }
                        }

                        if (anEnum == null) {

                            throw newParseException("Couldn't match Enum value: for " + field.getFullName() + " was given: " + name);
                        }

                    } else if (valueToken == JsonToken.VALUE_NUMBER_INT) {

                        // Integers are matched by enum number, not by position; a number with no
                        // value is rejected.
                        int number = jsonParser.getIntValue();
                        anEnum = field.getEnumType().findValueByNumber(number);

                        if (anEnum == null) {

                            throw newParseException("Couldn't match Enum value: for " + field.getFullName() + " was given: " + number);
                        }
                    }

                    if (field.isRepeated()) {

                        builder.addRepeatedField(field, anEnum);

                    } else {

                        builder.setField(field, anEnum);
                    }

                } else {

                    throw newParseException("Expected JSON string or int value, got: " + valueToken + " for " + field.getFullName());
                }
            }

            private void fieldParse() throws PBJSONException, JsonParseException, IOException
            {

                // Dispatches on the Java type; bytes fields, and any type not listed, raise an
                // error naming the type, so a bytes field in the input fails the parse.
                switch (field.getJavaType()) {

                    case STRING:
                        parseString();
                        break;

                    case INT:
                        parseInt();
                        break;

                    case LONG:
                        parseLong();
                        break;

                    case FLOAT:
                        parseFloat();
                        break;

                    case BOOLEAN:
                        parseBoolean();
                        break;

                    case MESSAGE:
                        parseMessage();
                        break;

                    case ENUM:
                        parseEnum();
                        break;

                    case DOUBLE:
                        parseDouble();
                        break;

                    case BYTE_STRING:
                    default:

                        throw newParseException(field.getJavaType().name() + " is NOT supported by PB2JSON");
                }
            }
        }

        private Message subParse() throws PBJSONException, JsonParseException, IOException
        {

            // Callers must leave the cursor on the opening brace; the loop then advances to the
            // matching closing brace and leaves the cursor there.
            if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {

                throw newParseException("Expected JSON Object Start");
            }

            Descriptor descriptor = builder.getDescriptorForType();
            ExtensionInfo extension = null;
            FieldDescriptor field = null;
            JsonToken nextToken = null;

            do {

                // Each pass starts on the token after the previous value, either a key or the
                // closing brace that ends the loop; for an empty object {} it is the closing brace
                // at once, and build() runs with no fields set.
                nextToken = jsonParser.nextToken();

                if (nextToken != JsonToken.END_OBJECT) {

                    if (nextToken != JsonToken.FIELD_NAME) {

                        throw newParseException("Expected JSON field name");
                    }

                    String jsonFieldName = jsonParser.getCurrentName();
                    // Extension fields are named by their full name in brackets; other fields by name or number
                    if (jsonFieldName.startsWith("[")) {
                        // The brackets are stripped to get the full extension name.
                        extension = registry.findExtensionByName(jsonFieldName.substring(1, jsonFieldName.length() - 1));
                        if (extension == null) {
                            throw newParseException("Extension \"" + jsonFieldName + "\" not found in the ExtensionRegistry.");
                        } else if (extension.descriptor.getContainingType() != descriptor) {
                            throw newParseException("Extension \"" + jsonFieldName + "\" does not extend message type \"" + descriptor.getFullName()
                                    + "\".");
                        }
                        field = extension.descriptor;
                    } else {
                        try {
                            // A key that parses as an integer is looked up by field number, as
                            // numberFieldWrite writes it, e.g. "1" finds field number 1; any other
                            // key is looked up by name, and a number with no field gives null so
                            // the key is skipped.
                            int number = Integer.parseInt(jsonFieldName);
                            field = descriptor.findFieldByNumber(number);
                        } catch (NumberFormatException ex) {
                            field = descriptor.findFieldByName(jsonFieldName);
                        }
                    }

                    if (field == null) {

                        // The cursor moves onto the value; skipChildren jumps over a whole object
                        // or array and does nothing for a scalar, so the next pass reads the
                        // following key.
                        log.info("Skipping unknown field {} in {}", jsonFieldName, descriptor.getName());

                        skipped.add(jsonFieldName);
                        jsonParser.nextToken();
                        jsonParser.skipChildren();

                    } else {

                        // Repeated fields must be given as a JSON array, even with one element;
                        // each element is parsed with the cursor on its first token, and a nested
                        // message element leaves the cursor on its closing brace, so the next
                        // token is the next element or the array end.
                        if (field.isRepeated()) {

                            JsonToken startArray = jsonParser.nextToken();
                            if (startArray != JsonToken.START_ARRAY) {

                                throw newParseException("Expected JSON Array Start");
                            }

                            JsonToken itemToken = jsonParser.nextToken();
                            FieldParser fieldParser = new FieldParser(field, extension);

                            while (itemToken != JsonToken.END_ARRAY) {

                                fieldParser.fieldParse();
                                itemToken = jsonParser.nextToken();
                            }

                        } else {

                            FieldParser fieldParser = new FieldParser(field, extension);
                            // Moves from the key onto its value before parsing.
                            jsonParser.nextToken();
                            fieldParser.fieldParse();
                        }
                    }

                    // Cleared after every key so a following regular field is not treated as an
                    // extension.
                    extension = null;
                }

            } while (nextToken != JsonToken.END_OBJECT);

            Message result = null;

            try {
                // build() fails if required fields are missing; the failure is rethrown with this
                // object's field path.
                result = builder.build();
            } catch (UninitializedMessageException ex) {
                throw newParseException(ex.getMessage());
            }

            return result;
        }
    }
}
