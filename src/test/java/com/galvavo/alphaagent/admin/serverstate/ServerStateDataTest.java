/*
 * Starts the test server and reads its figures through ServerStateData. The checks are that the
 * thread count is at least 1 and within its maximum, that there is at least one session, and that
 * free heap ≤ total heap ≤ maximum heap.
 */
package com.galvavo.alphaagent.admin.serverstate;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvavo.alphaserver.TestServer;

import org.junit.jupiter.api.Test;

class ServerStateDataTest {

	@Test
	void serverFiguresAreRead() throws Exception {
		TestServer.controller();
		ServerStateDataset state = new ServerStateData().getServerData();
		assertNotNull(state);
		assertTrue(state.nThreads >= 1 && state.nMaxThreads >= state.nThreads, state.nThreads + "/" + state.nMaxThreads);
		assertTrue(state.nSessions >= 1);
		assertTrue(state.lHeapFree > 0 && state.lHeapTotal >= state.lHeapFree && state.lHeapMax >= state.lHeapTotal);
	}
}
