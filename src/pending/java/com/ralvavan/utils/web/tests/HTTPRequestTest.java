/*
 * A single instrumentation test that sends a POST request with a map of parameters through
 * HTTPRequest and checks that a result arrives without error.
 */
package com.ralvavan.utils.web.tests;

import android.test.InstrumentationTestCase;

import com.ralvavan.utils.web.AsyncHTTPRequest;
import com.ralvavan.utils.web.HTTPRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class HTTPRequestTest extends InstrumentationTestCase{


	protected void setUp() throws Exception {
		super.setUp();

	}
	
	private final String URL = "http://debug.reader-api.example/api/readers/getDetailList?token_reader=TOKEN_PLACEHOLDER";
	
	public void testPostArray() throws Exception {
		
		@SuppressWarnings("serial")
		HashMap<String, Object> params = new HashMap<String, Object>() {{
			put("issues",new ArrayList<String>() {

				{
					add("547EC64593C06F6AFA7DC83EC93CFDD4");
					add("80433DE2A24006556BFD762F4EEB9111");

				}
				
			});

			put("language","fr");
		}};
		HTTPRequest req = new HTTPRequest(URL, AsyncHTTPRequest.HTTPRequestMethodType.POST,params);
		// The asserts run right after connect(), so the test relies on the request having finished
		// by then.
		req.connect();
		assertNotNull(req.getResponseResult());
		assertTrue(req.getError() == 0);
		
	}
}
