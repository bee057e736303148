/*
 * Tests a word filter that replaces listed words by "[bip]", and an HTML tokenizer that yields
 * declarations, open and close tags with attributes, and text.
 */
package com.ralretia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextTest {
	@Test
	void filterBipsListedWords() throws Exception {
		// Matching ignores case, a phrase of several words is replaced as a whole, and words that
		// only contain a listed word are left as they are.
		assertEquals("Quel [bip], [bip] et [bip] !", SanityCheckHelper.check("Quel con, shit et Connard !"));
		assertEquals("un [bip] ici", SanityCheckHelper.check("un fils de pute ici"));
		assertEquals("un classic de la conscience, contre", SanityCheckHelper.check("un classic de la conscience, contre"));
		// main prints the filtered argument followed by a newline.
		assertEquals("c'est [bip]\n", Stdout.of(() -> SanityCheckHelper.main(new String[] {"c'est con"})));
	}

	@Test
	void htmlTokens(@TempDir Path dir) throws Exception {
		TBHTMLTokenizer tokenizer = new TBHTMLTokenizer();
		// A ">" inside a comment or inside a quoted attribute value does not end the token.
		tokenizer.init(new StringReader("<!DOCTYPE html><!-- a > b --><A HREF=\"x > y\" id=z checked>text</a>"));
		TBHTMLTokenizer.TBHTMLToken token = tokenizer.nextToken();
		assertTrue(token.isDeclaration());
		assertEquals("<!DOCTYPE html>", token.getData());
		assertEquals("<!-- a > b -->", tokenizer.nextToken().getData());
		token = tokenizer.nextToken();
		assertTrue(token.isOpenTag());
		// Tag names come back lower-cased and attribute lookups ignore case; an attribute written
		// without a value reads as "".
		assertEquals("a", token.getTagName());
		assertEquals("x > y", token.getTagAttribute("href"));
		assertEquals("z", token.getTagAttribute("ID"));
		assertEquals("", token.getTagAttribute("checked"));
		token = tokenizer.nextToken();
		assertTrue(token.isData());
		assertEquals("text", token.getData());
		token = tokenizer.nextToken();
		assertTrue(token.isCloseTag());
		assertFalse(token.isOpenTag());
		assertEquals("a", token.getTagName());
		// nextToken returns null at the end of input.
		assertNull(tokenizer.nextToken());

		// init resets the tokenizer for new input; "--" inside a comment does not end it.
		tokenizer.init(new StringReader("<!-- a -- b --><p>"));
		assertEquals("<!-- a -- b -->", tokenizer.nextToken().getData());
		assertEquals("p", tokenizer.nextToken().getTagName());

		Path page = dir.resolve("page.html");
		Files.writeString(page, "<!-- c --><p class='big'>Hi</p>");
		// main prints each token by kind with its attributes; the single-quoted value is read as
		// well.
		assertEquals("decl: <!-- c -->\nOpen Tag: p\n\tatte:{class=big}\ndata: Hi\nClose Tag: p\n\tatte:{}\n",
				Stdout.of(() -> TBHTMLTokenizer.main(new String[] {page.toString()})));
	}
}
