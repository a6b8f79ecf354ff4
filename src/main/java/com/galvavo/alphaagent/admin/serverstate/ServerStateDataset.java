package com.galvavo.alphaagent.admin.serverstate;

public class ServerStateDataset
{
	public int  nThreads;
	public int  nSessions;
	public int  nMaxThreads;
	public long lHeapFree;
	public long lHeapTotal;
	public long lHeapMax;
	public long lAverageThreadTime;
}
