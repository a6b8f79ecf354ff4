/*
 * Reads the server's reply to one sent StorageDataset on its own thread and hands it to the shared
 * StorageList. handleAnswerFromServer reads line by line. Lines starting with "<csp pid=" are
 * receipts that mark a dataset as acknowledged. Any other "<csp" line opens an answer block, which
 * is collected up to the "</csp" line and passed to StorageList.finish. run sets up the reader
 * from either the dataset's socket or its URL connection and calls the handler. On failure it
 * re-queues the dataset and pauses. In both outcomes it then releases the connection and lowers
 * the StorageThread counters.
 */
package com.galvavo.libalphasi._main.storage;

import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libsi.xml.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.util.logging.Level;

class ResponseThread extends Thread{
	private StorageDataset dataset;
	private StorageThread storageThread;

	public ResponseThread(StorageThread thread, StorageDataset newDataset) {
	    super();
		storageThread = thread;
		dataset = newDataset;
	}

	/**
	 * Returns false when reading fails or a line does not start with "<csp". Throws
	 * StorageException on a lost session or a missing closing tag. Otherwise returns the result of
	 * StorageList.finish.
	 */
	private boolean handleAnswerFromServer(BufferedReader in, StorageDataset dataset) throws IOException{
		StringBuffer answer = new StringBuffer(256);
		
		String incoming;
		boolean result = true;
        while( true){
			try{
	            incoming = in.readLine();
			}catch(SocketException ex){
				if (ex.getMessage().indexOf("Connection reset") >= 0){
					StorageThread.logger.exiting(StorageThread.class.getName(), "handleAnswerFromServer(..)", "ERROR: Connection reset");
				}else{
					StorageThread.logger.exiting(StorageThread.class.getName(), "handleAnswerFromServer(..)", ex.getMessage());
				}
				return false;
			}catch(Exception ex){
				StorageThread.logger.exiting(StorageThread.class.getName(), ex.getMessage(), Boolean.valueOf(false));
				return false;
			}
			if ((incoming == null) || !incoming.startsWith("<csp")){
				StorageThread.logger.exiting(StorageThread.class.getName(), "handleAnswerFromServer(..)", "ERROR: Protocol does not start with '<csp>'-tag.");
				return false;
			}
			
			// A receipt line only acknowledges the dataset with that pid, so reading continues.
			// Once the storage thread is killed it falls through instead and treats the following
			// line as an answer header.
			if (incoming.startsWith("<csp pid=")){
				long l = Long.parseLong(Util.getParam(incoming, "pid"));
				storageThread.storageList.setAsReceipted(l);
				if (!storageThread.killed){
					continue;
				}
			}

			// The line after the opening tag is the answer header; its pid picks the dataset to
			// finish, and it becomes the first line of the collected answer.
			incoming = in.readLine();
			
			// Marking receipted here means run will not throw even if finish later returns false.
			dataset.setAsReceipted();
			long processId = Long.parseLong(Util.getParam(incoming, "pid"));
			do{
				answer.append(incoming + "\n");
			} while (((incoming = in.readLine()) != null) && !incoming.startsWith("</csp") && !storageThread.killed);
			
			// The block only completes on a closing tag; end of stream or a kill stop the loop
			// with another line, which ends in the exception below.
			if ((incoming != null) && incoming.startsWith("</csp")){
				// A "no valid session" answer switches the runtime offline before failing, and the
				// answer is not passed to finish.
				if (answer.indexOf("no valid session")>= 0){
					RuntimeInfo.setOnline(false);
					throw new StorageException("ERR: No valid Session.");
				}
                result = storageThread.storageList.finish(processId, answer.toString());
				break;
			}else{
				throw new StorageException("ERR: Protocol does not end with '</csp>' tag: " + incoming);
			}
		}
		return result;
	}

	public void run(){
		StorageThread.responseThreadCount ++;
		StorageThread.logger.entering(
			ResponseThread.class.getName(),
			"run() ",
			"ResponseThreads: " + StorageThread.responseThreadCount);
        try {
            BufferedReader in;
            // 120000 ms is two minutes: a read timeout on a socket, but only a connect timeout on
            // a URL connection.
            if (dataset.getSocket() != null){
				dataset.getSocket().setSoTimeout(120000);
                in = new BufferedReader(new InputStreamReader(dataset.getSocket().getInputStream()));
            }else{
				dataset.getURLConnection().setConnectTimeout(120000);
                in = new BufferedReader(new InputStreamReader(dataset.getURLConnection().getInputStream()));
            }
            
			// A failed read is ignored once the dataset has been receipted, because the server
			// already acknowledged it.
			if (!handleAnswerFromServer(in, dataset) && !dataset.isReceipted()){
				StorageThread.logger.fine("Info: ResponseThread#handleAnswerFromServer(..) failed. PId: " + dataset.lPId);
				throw new StorageException("ERR: No valid answer from server. PId: " + dataset.lPId);
			}
        }catch (Exception e){
 	       StorageThread.logger.log(Level.WARNING, "Exception", e);
			// Re-queues the dataset at the lowest priority, then waits 6000 ms before this thread
			// finishes.
			storageThread.storageList.moveToEnd(dataset);
            try{
                sleep(6000);
            }
            catch (InterruptedException iex){}			
		}
		// Runs after success and after a caught exception, so the connection and both counters are
		// released either way.
		StorageThread.releaseConnection(dataset);
		storageThread.pendingSends --;
		StorageThread.responseThreadCount --;
        StorageThread.logger.exiting(
			ResponseThread.class.getName(), 
			"run()",
			"PId " + dataset.lPId + " done in " + (System.currentTimeMillis() - dataset.getLastSendMillis()) + " milliseconds.");
	}
}
