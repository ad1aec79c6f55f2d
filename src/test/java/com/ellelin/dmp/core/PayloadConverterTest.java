package com.ellelin.dmp.core;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.w3c.dom.Document;

import com.fasterxml.jackson.databind.ObjectMapper;

public class PayloadConverterTest {

	private static final String XML = "<a:order xmlns:a=\"urn:orders\" xmlns:b=\"urn:items\" a:id=\"7\">"
			+ "<b:item>pen</b:item><a:total>2.5</a:total></a:order>";

	public static class Order {
		private String item = "pen";
		private int count = 2;

		public String getItem() {
			return item;
		}

		public int getCount() {
			return count;
		}
	}

	@Test
	public void anyPayloadBecomesJson() throws Exception {
		assertEquals("{\"a\":1}", PayloadConverter.objectToJsonString("{\"a\":1}"));
		assertEquals("{\"a\":1}", PayloadConverter.objectToJsonString(new ObjectMapper().readTree("{\"a\":1}")));
		assertEquals("{\"data\":42}", PayloadConverter.objectToJsonString(42));
		assertEquals("{\"data\":\"plain text\"}", PayloadConverter.objectToJsonString("plain text"));

		JSONObject pojo = new JSONObject(PayloadConverter.objectToJsonString(new Order()));
		assertEquals(2, pojo.getJSONObject("Order").getInt("count"));
		assertEquals("pen", pojo.getJSONObject("Order").getString("item"));
	}

	@Test
	public void xmlLosesItsNamespacesWhetherStringOrDom() throws Exception {
		JSONObject fromString = new JSONObject(PayloadConverter.objectToJsonString(XML));
		assertOrder(fromString);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)));
		assertOrder(new JSONObject(PayloadConverter.objectToJsonString(document)));
		assertOrder(new JSONObject(PayloadConverter.objectToJsonString(document.getDocumentElement())));
	}

	private static void assertOrder(JSONObject json) {
		JSONObject order = json.getJSONObject("order");
		assertEquals(7, order.getInt("id"));
		assertEquals("pen", order.getString("item"));
		assertEquals(2.5, order.getDouble("total"), 0.0);
		assertEquals(3, order.length());
	}
}
