package com.miretra.sdf.manager;

import static org.junit.Assert.*;

import com.miretra.sdf.RmiTestSupport;

import org.junit.After;
import org.junit.Test;

public class SDFManagerTest {

	private final RmiTestSupport support = new RmiTestSupport();

	@After
	public void tearDown() {
		support.close();
	}

	@Test
	public void interpretQueryIsAnsweredByTheLocalNetworkOverRmi() throws Exception {
		String url = RmiTestSupport.newUrl("Query");
		support.start(url, RmiTestSupport.LOCAL_NETWORK);
		SDFManagerInterface manager = RmiTestSupport.lookup(url);

		String first = manager.interpretQuery("hello", "alice", null);
		String second = manager.interpretQuery("again", "alice", "xml");

		assertTrue(first, first.contains("network=\"sample.opal\"") && first.contains("turn=\"1\"") && first.contains(">hello<"));
		assertTrue(second, second.contains("chain=\"alice\"") && second.contains("turn=\"2\"") && second.contains(">again<"));
	}
}
