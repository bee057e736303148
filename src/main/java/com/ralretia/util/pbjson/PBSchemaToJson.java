/*
 * Reads a binary protobuf FileDescriptorSet from the file named by the single argument and writes
 * PB2JSON's conversion of it, as UTF-8, to outputSchema.json in the working directory. Every
 * failure prints the exception to standard error and returns from main.
 */
package com.ralretia.util.pbjson;

import com.google.protobuf.DescriptorProtos;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PBSchemaToJson {
	private final static Logger	log	= LoggerFactory.getLogger( PBSchemaToJson.class );

	public static void main(String[] args) {
		// Exactly one argument is accepted; otherwise a hint shows how protoc produces the
		// expected descriptor file.
		if (args.length != 1) {
			System.err.format("PBSchemaToJson requires one binary protobuf description file name as parameter\n");
			System.err.format("use : protoc sed.proto --include_imports -o sed.pb\n");
			return;
		}
		log.info("started");
		File inputFile = new File(args[0]);
		// The output name is fixed, so each run overwrites the previous result.
		File outputFile = new File("outputSchema.json");
		InputStream in;
		try {
			in = new FileInputStream(inputFile);
		} catch (FileNotFoundException e) {
			System.err.format("Exception caught: %s for %s\n", e.toString(), inputFile.toString());
			return;
		}
		DescriptorProtos.FileDescriptorSet pbDescriptor;
		try {
			// The whole stream is parsed as one FileDescriptorSet, and the finally block closes
			// the input on success or failure, ignoring close errors.
			pbDescriptor = DescriptorProtos.FileDescriptorSet.parseFrom(in);
		} catch (IOException e) {
			System.err.format("Exception caught: %s\n", e.toString());
			return;
		} finally {
			try { in.close(); } catch (IOException e) { }
		}

		OutputStream os;
		try {
			os = new FileOutputStream(outputFile);
		} catch (FileNotFoundException e) {
			System.err.format("Exception caught: %s\n", e.toString());
			return;
		}
		Writer w;
		try {
			w = new OutputStreamWriter(os, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			System.err.format("Exception caught: %s\n", e1.toString());
			return;
		}

		try {
			PB2JSON.protobufToJson(pbDescriptor, w);
		} catch (IOException e) {
			System.err.format("Exception caught: %s\n", e.toString());
			return;
		} catch (PBJSONException e) {
			System.err.format("Exception caught: %s\n", e.toString());
			return;
		} finally {
			// Closing the writer flushes its buffered characters into the file; close errors are
			// ignored.
			try { w.close(); } catch (IOException e) { }
		}
	}

}
