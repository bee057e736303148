/*
 * Splits HTML read from a Reader into tokens. Tokens are text runs, whole tags, or declarations,
 * which include comments. A character-driven state machine collects each token in a buffer shared
 * across calls. Each token is wrapped in an inner TBHTMLToken, which classifies itself by its
 * first characters and parses its tag name and attributes lazily, caching them. init must supply
 * the Reader before nextToken is called. nextToken returns null once input is exhausted and
 * nothing is buffered.
 */
package com.ralretia.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

/**
 * Simple HTML tokenizer for Java. Produces complete tags
 */

public class TBHTMLTokenizer {
	/**
	 * Scanner states. Quoted and comment states exist so that a '>' inside them does not end the
	 * token.
	 */
	private static final int
		DATA  = 0,
		DECLARATION_TAG				= 1,
		DECLARATION					= 2,
		POSSIBLE_COMMENT			= 3,
		COMMENT						= 4,
		POSSIBLE_END_COMMENT		= 5,
		TAG							= 6,
		DOUBLE_QUOTED_TAG			= 7,
		SINGLE_QUOTED_TAG			= 8;
	
	/**
	 * A non-static inner class, so it can only be created through a tokenizer instance.
	 */
	public class TBHTMLToken {
		private String fTokenContent;
		private String fTagName;
		private Hashtable fTagAttributes;
		
		public TBHTMLToken(String TagContent) {
			fTokenContent = TagContent;
			fTagName = null;
			fTagAttributes = null;
		}
	
		/**
		 * Skips the '<' at index 0 and a '/' at index 1, then stops at whitespace or '>'. For
		 * example, "</TD >" gives "td". The result is cached; data and declaration tokens get
		 * null.
		 */
		public String getTagName() {
			if ( fTagName == null ) {
				if ( !isTag() ) {
					return null;
				}
	
				StringBuffer name = new StringBuffer(8);
				for(int i=1;i<fTokenContent.length();i++) {
					char c = fTokenContent.charAt(i);
					if ( i==1 && c=='/' ) {
						continue;
					}
					if (Character.isWhitespace(c) || c=='>' ) {
						break;
					}
	
					name.append(c);
				}
		
				fTagName = name.toString().toLowerCase();
			}
	
			return fTagName;
		}
		
		/**
		 * The lookup key is lowercased to match the stored names. The result is null when the
		 * attribute is absent and "" when it has no '=' value.
		 */
		public String getTagAttribute(String AttributeName) {
			parseAttributes();
			
			return (String)fTagAttributes.get(AttributeName.toLowerCase());
		}
		
		public Hashtable getTagAttributes() {
			parseAttributes();
			return fTagAttributes;
		}
	
	
		// If the token is not a data token, return false.
		// Else, return true;
		public boolean isData() {
			// Tokens are never empty: data tokens are emitted only when non-empty, and tags and
			// declarations always start with '<'.
			return (fTokenContent.charAt(0) != '<');
		}
	
		public String getData() {
			return fTokenContent;
		}
	
		public boolean isDeclaration() {
			return ((fTokenContent.charAt(0) == '<')  && (fTokenContent.length() > 1) && (fTokenContent.charAt(1) == '!'));
		}
		
		public boolean isTag() {
			// A lone "<", which is possible when input ends right after it, counts as a tag.
			return ((fTokenContent.charAt(0) == '<')  && ((fTokenContent.length() == 1) || (fTokenContent.charAt(1) != '!')));
		}
		
		public boolean isOpenTag() {
			return ((fTokenContent.charAt(0) == '<')  && ((fTokenContent.length() == 1) || (fTokenContent.charAt(1) != '!') && (fTokenContent.charAt(1) != '/')));
		}
	
		public boolean isCloseTag() {
			return ((fTokenContent.charAt(0) == '<')  && (fTokenContent.length() > 1) && (fTokenContent.charAt(1) == '/'));
		}
		
		/**
		 * Advances past whitespace, stopping early at any character in cantGather. It copies the
		 * consumed characters into attribute when that is non-null and returns the first index not
		 * consumed.
		 */
		private int gatherWhitespace(int index, String cantGather, StringBuffer attribute) {
			for(;index<fTokenContent.length();index++) {
				char c = fTokenContent.charAt(index);
	
				if (!Character.isWhitespace(c) || (cantGather.indexOf(c) != -1)) {
					break;
				}
	
				if (attribute != null) {
					attribute.append(c);
				}
			}
	
			return index;
		}
	
		/**
		 * The opposite of gatherWhitespace: it advances past non-whitespace characters and stops
		 * at whitespace or any character in cantGather.
		 */
		private int gatherWord(int index, String cantGather, StringBuffer attribute) {
			for(;index<fTokenContent.length();index++) {
				char c = fTokenContent.charAt(index);
	
				if (Character.isWhitespace(c) || cantGather.indexOf(c) != -1) {
					break;
				}
	
				if (attribute != null) {
					attribute.append(c);
				}
			}
	
			return index;
		}
		
		/**
		 * Skips the tag name first. Each attribute name then runs up to whitespace, '=' or '>'. An
		 * optional '=' introduces either a quoted value, read up to the matching quote or to the
		 * end when unclosed, or a bare word ending at whitespace or '>'. Example: <a HREF="x y"
		 * checked> gives href="x y" and checked="". Names are lowercased, values are kept as
		 * written, and a repeated name keeps its last value.
		 */
		private void parseAttributes() {
			if ( fTagAttributes != null ) {
				return;
			}
	
			StringBuffer attribute = new StringBuffer(256);
			
			fTagAttributes = new Hashtable();
			
			int index = 0;
			for(;index<fTokenContent.length();index++) {
				char c = fTokenContent.charAt(index);
	
				if (Character.isWhitespace(c) || c=='>' ) {
					break;
				}
			}
	
			index = gatherWhitespace(index,">",null);
			
			while ( index < fTokenContent.length() ) {
				String att_value = "";
				String att_name = "";
				
				if ( fTokenContent.charAt(index) == '>' ) {
					break;
				}
	
				attribute.setLength(0);
				index = gatherWord(index,"=>",attribute);
				att_name = attribute.toString();
				
				index = gatherWhitespace(index,">",null);
				
				if ( index < fTokenContent.length() && (fTokenContent.charAt(index)=='=') ) {
					index = gatherWhitespace(index+1,">",null);
					
					if ( index < fTokenContent.length() ) {
						char c = fTokenContent.charAt(index);
	
						if ( c == '\'' || c=='"') {
							index = index+1;
							int new_index = fTokenContent.indexOf(c,index);
							if ( new_index==-1 ) {
								att_value = fTokenContent.substring(index);
								index=fTokenContent.length();
							} else {
								att_value = fTokenContent.substring(index,new_index);
								index = new_index+1;
							}
						} else {
							attribute.setLength(0);
							index = gatherWord(index,">",attribute);
							att_value = attribute.toString();
						}
						
						index = gatherWhitespace(index,">",null);
					}
				}
	
				fTagAttributes.put(att_name.toLowerCase(),att_value);
			}
		}
	
	}

	/**
	 * fRepository holds the characters of the token being built and persists between nextToken
	 * calls.
	 */
	private int			fState;
	private StringBuffer	fRepository;
	private Reader			fIn;
	
	public TBHTMLTokenizer() {
		fState = DATA;
		fRepository = new StringBuffer(1024);
	}
	
	public void init(Reader HTMLStream) {
		fIn = HTMLStream;
	}
	
	/**
	 * Feeds one character at a time to nextChar until a token is complete. At end of input,
	 * lastChar flushes whatever is buffered, including an unterminated tag.
	 */
	public TBHTMLToken nextToken() throws java.io.IOException
	{
		while (true) {
			int c = fIn.read();
			if ( c == -1 ) {
	  			return lastChar();
			}
	
	  		TBHTMLToken token = nextChar((char)c);
			if ( token != null ) {
				return token;
	  		}
		}
	}
	
	/**
	 * Every character is appended to fRepository before returning null. The exceptions are a '<'
	 * seen in DATA and the '>' that closes a tag or declaration, which are appended inside their
	 * own branch because that branch returns first.
	 */
	private TBHTMLToken nextChar(char c) {
		switch( fState ) {
			case DATA:
				if ( c == '<' ) {
					TBHTMLToken	new_token = null;
					if ( fRepository.length()>0 ) {
						new_token = new TBHTMLToken(fRepository.toString());
					}
					
					fRepository.setLength(0);
					fRepository.append(c);
					fState = DECLARATION_TAG;
					
					return new_token;
				}
				break;
			// Decides from the character after '<': '!' starts a declaration, and anything else
			// starts a tag.
			case DECLARATION_TAG:
				if ( c == '!' ) {
					fState = DECLARATION;
				} else {
					fState = TAG;
				}
				break;
			case DECLARATION:
				if ( c == '>' ) {
					TBHTMLToken new_token;
					
					fRepository.append(c);
					new_token = new TBHTMLToken(fRepository.toString());
					
					fRepository.setLength(0);
					
					fState = DATA;
					
					return new_token;
				} else if ( c=='-' && fRepository.length()==2 ) {
					fState = POSSIBLE_COMMENT;
				}
				break;
			case POSSIBLE_COMMENT:
				if ( c=='-' ) {
					fState = COMMENT;
				} else {
					fState = DECLARATION;
				}
				break;
			case COMMENT:
				if ( c == '-' ) {
					fState = POSSIBLE_END_COMMENT;
				}
				break;
			case POSSIBLE_END_COMMENT:
				if ( c == '-' ) {
					fState = DECLARATION;
				} else {
					fState = COMMENT;
				}
				break;
			// Quote characters switch to a quoted state, so a '>' inside an attribute value does
			// not end the tag.
			case TAG:
				if ( c == '>' ) {
					fRepository.append(c);
					TBHTMLToken new_token = new TBHTMLToken(fRepository.toString());
					
					fRepository.setLength(0);
					
					fState = DATA;
					
					return new_token;
				} else if ( c=='\'' ) {
					fState = SINGLE_QUOTED_TAG;
				} else if ( c=='"' ) {
					fState = DOUBLE_QUOTED_TAG;
				}
				break;
			case DOUBLE_QUOTED_TAG:
				if ( c=='"' ) {
					fState = TAG;
				}
				break;
			case SINGLE_QUOTED_TAG:
				if ( c=='\'' ) {
					fState = TAG;
				}
				break;
		}
		
		fRepository.append(c);
		return null;
	}
	
	/**
	 * Resets the state to DATA so that a later init with a new Reader starts cleanly.
	 */
	private TBHTMLToken lastChar() {
	  TBHTMLToken new_token = null;
	  
	  if ( fRepository.length()>0 ) {
	  	new_token = new TBHTMLToken(fRepository.toString());
	  }
	  
	  fRepository.setLength(0);
	  fState = DATA;
			
	  return new_token;
	}
	
	/**
	 * Prints each token's kind, name and attributes for the file named in args[0]. The file is
	 * read through InputStreamReader with the platform default charset.
	 */
	public static void main(String[] args) throws Exception {
		TBHTMLTokenizer html = new TBHTMLTokenizer();
	       
		html.init(new BufferedReader(new InputStreamReader(new FileInputStream(args[0]))));
	       
		TBHTMLToken token;
		while ((token = html.nextToken()) != null ) {
			if ( token.isOpenTag() ) {    // Will be true only if the token represents an open tag
				System.out.println("Open Tag: "+token.getTagName());
				System.out.println("\tatte:"+ token.getTagAttributes());
			} else if ( token.isCloseTag() ) { // Will be true only if the token represents a close tag
				System.out.println("Close Tag: "+token.getTagName());
				System.out.println("\tatte:"+ token.getTagAttributes());
			} else if ( token.isData() ) {  // Will be true only if the token represents normal data
				System.out.println("data: "+token.getData());
			} else if ( token.isDeclaration() ) { // Will be true only if the token represents a declaration tag
				System.out.println("decl: "+token.getData());
			}
		}
	  }
}
