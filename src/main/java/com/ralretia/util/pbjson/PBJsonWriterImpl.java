/*
 * Writes a protobuf message as one JSON object through a Jackson generator, recursing into
 * message-typed fields. Each public method sets the pretty printer and the key style, and write
 * reads that shared style for the whole tree, so keys are either field names or field numbers,
 * with extensions keyed by bracketed full name. Only fields present in the message are written,
 * repeated ones as arrays.
 */
package com.ralretia.util.pbjson;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.EnumValueDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor.JavaType;
import com.google.protobuf.Message;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;

public class PBJsonWriterImpl implements PBJsonWriter
{

    private final JsonGenerator generator;
    /**
     * Set by each public write method before write runs, and read at every nesting level of that
     * write.
     */
    private Style style;

    enum Style
    {

        NAME_FIELD, NUMBER_FIELD;
    }

    protected PBJsonWriterImpl(JsonGenerator generator)
    {
        this.generator = generator;
    }

    public static PBJsonWriter newWriter(Writer writer) throws IOException
    {

        JsonFactory factory = new JsonFactory();
        JsonGenerator generator = factory.createJsonGenerator(writer);

        return new PBJsonWriterImpl(generator);
    }

    @Override
    public void prettyWrite(Message message) throws JsonGenerationException, IOException, PBJSONException
    {

        generator.useDefaultPrettyPrinter();
        style = Style.NAME_FIELD;
        write(message);
        // Flushing pushes buffered output to the underlying Writer; without it the text could stay
        // in the generator's buffer.
        generator.flush();
    }

    @Override
    public void nameFieldWrite(Message message) throws JsonGenerationException, IOException, PBJSONException
    {

        // Clears any pretty printer left by an earlier prettyWrite on the same generator, so
        // output is compact.
        generator.setPrettyPrinter(null);
        style = Style.NAME_FIELD;
        write(message);
        generator.flush();
    }

    @Override
    public void numberFieldWrite(Message message) throws JsonGenerationException, IOException, PBJSONException
    {

        generator.setPrettyPrinter(null);
        style = Style.NUMBER_FIELD;
        write(message);
        generator.flush();
    }

    private void write(Message message) throws JsonGenerationException, IOException, PBJSONException
    {

        generator.writeStartObject();

        // getAllFields holds only fields that are set, repeated fields only when non-empty, so
        // unset fields produce no key.
        Map<FieldDescriptor, Object> allFields = message.getAllFields();

        for (FieldDescriptor field : allFields.keySet()) {

            String fieldName;

            switch (style) {

                case NAME_FIELD:

                    fieldName = field.getName();
                    break;

                case NUMBER_FIELD:

                    // Field numbers become string keys, e.g. field 3 gets key "3", which
                    // PBJsonParserImpl resolves back by number.
                    fieldName = "" + field.getNumber();
                    break;

                default:

                    throw new IllegalStateException();
            }

            // extension fields go by their full name in brackets, as PBJsonParserImpl reads them
            if (field.isExtension()) {

                fieldName = "[" + field.getFullName() + "]";
            }

            if (field.isRepeated()) {

                generator.writeArrayFieldStart(fieldName);

                // A repeated field's value in getAllFields is a List of its elements, each written
                // with the field's Java type.
                List<Object> list = (List<Object>) allFields.get(field);
                for (Object value : list) {

                    writeField(value, field.getJavaType());
                }

                generator.writeEndArray();

            } else {

                if (message.hasField(field)) {

                    generator.writeFieldName(fieldName);
                    writeField(allFields.get(field), field.getJavaType());
                }
            }
        }

        generator.writeEndObject();
    }

    private void writeField(Object value, JavaType fieldType) throws JsonGenerationException, IOException, PBJSONException
    {

        switch (fieldType) {

            case FLOAT:

                generator.writeNumber((Float) value);
                break;

            case DOUBLE:
                generator.writeNumber((Double) value);
                break;

            case INT:
                generator.writeNumber((Integer) value);
                break;

            case LONG:
                generator.writeNumber((Long) value);
                break;

            case MESSAGE:
                write((Message) value);
                break;

            case BOOLEAN:
                generator.writeBoolean((Boolean) value);
                break;

            case STRING:
                generator.writeString((String) value);
                break;

            case ENUM:
                // Enums are written by value name, which the parser matches by name.
                generator.writeString(((EnumValueDescriptor) value).getName());
                break;

            case BYTE_STRING:
                // Jackson writes binary data as a base64 string.
                generator.writeBinary(((ByteString) value).toByteArray());
                break;

            default:
                throw new PBJSONException(fieldType.name() + " is NOT supported by PB2JSON");
        }
    }
}
