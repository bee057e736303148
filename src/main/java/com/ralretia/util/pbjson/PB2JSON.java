/*
 * Converts between protobuf messages and JSON text, plain or gzip-compressed, by handing reading
 * to PBJsonParserImpl and writing to PBJsonWriterImpl. Reading gets an empty builder of the
 * requested message class through its static newBuilder method, lets the parser fill and build it,
 * and casts the result to the caller's type. Writing either pretty-prints or writes compact JSON
 * keyed by field name; the gzip variants wrap these paths in GZIP streams with UTF-8 text.
 */
package com.ralretia.util.pbjson;

import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.Message;
import com.google.protobuf.UninitializedMessageException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.codehaus.jackson.JsonParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PB2JSON
{

    private static final Logger log = LoggerFactory.getLogger(PB2JSON.class);

    /**
     * Gunzips the stream and decodes it as UTF-8 before parsing; a stream that is not valid gzip
     * fails with an IOException, which is logged and rethrown as a PBJSONException carrying only
     * the message text.
     */
    public static <E extends Message> E zipJsonToProtobuf(Class<? extends E> messageClass, InputStream input) throws PBJSONException
    {

        E result = null;
        try {
            result = jsonToProtobuf(messageClass, new InputStreamReader(new GZIPInputStream(input), "UTF-8"));
        } catch (IOException ex) {

            log.error("ex: {}", ex);
            throw new PBJSONException(ex.getMessage());
        }

        return result;
    }

    public static <E extends Message> E jsonToProtobuf(Class<? extends E> messageClass, Reader reader) throws PBJSONException
    {
        // With an empty registry no bracketed extension key can be resolved, so any extension key
        // in the JSON fails the parse.
        return jsonToProtobuf(messageClass, reader, ExtensionRegistry.getEmptyRegistry());
    }

    public static <E extends Message> E jsonToProtobuf(Class<? extends E> messageClass, Reader reader, ExtensionRegistry registry) throws PBJSONException
    {

        E result = null;

        try {
            // Generated message classes expose a static newBuilder, so it is invoked reflectively
            // with a null target to get an empty builder for the requested type.
            Method method = messageClass.getMethod("newBuilder");
            Message.Builder builder = (Message.Builder) method.invoke(null);

            PBJsonParser parser = PBJsonParserImpl.newParser(reader, registry);
            Message m = parser.parse(builder);

            result = messageClass.cast(m);

        } catch (JsonParseException ex) {

            throw new PBJSONException(ex.getMessage());

        } catch (IOException ex) {

            log.error("ex: {}", ex);
            throw new PBJSONException(ex.getMessage());

        } catch (NoSuchMethodException ex) {

            log.error("ex: {}", ex);

        } catch (IllegalAccessException ex) {

            log.error("ex: {}", ex);

        } catch (InvocationTargetException ex) {

            log.error("ex: {}", ex);

        } catch (UninitializedMessageException ex) {

            log.info("ex: {}", ex);
        }

        return result;
    }

    public static void protobufToJson(Message message, Writer writer) throws IOException, PBJSONException
    {
        // Defaults to pretty-printed output keyed by field name.
        protobufToJson(message, writer, true);
    }

    public static void protobufToJson(Message message, Writer writer, boolean prettyPrint) throws IOException, PBJSONException
    {

        PBJsonWriter pbjsonWriter = PBJsonWriterImpl.newWriter(writer);
        if (prettyPrint) {

            pbjsonWriter.prettyWrite(message);

        } else {

            pbjsonWriter.nameFieldWrite(message);
        }
    }

    public static byte[] protobufToZipJson(Message message) throws IOException, PBJSONException
    {

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        OutputStream replayStream = new GZIPOutputStream(output);
        try {
            // Written compact, without pretty printing, using field names as keys.
            protobufToJson(message, new OutputStreamWriter(replayStream, "UTF-8"), false);
        } finally {
            // Closing the gzip stream writes its trailer into the byte buffer, so the bytes are
            // taken only after the finally block; taken earlier they would not form a complete
            // gzip stream.
            replayStream.close();
        }

        return output.toByteArray();
    }
}
