package com.galvavo.alphaagent._main.data;

public class EMailPassDataset {
	private long	uId;				// unique internal Id
	private long	ownerid;			// ID of the user who owns this E-Mail

	private String	from;
	private String	to;
	private String	replyTo;
	private String	subject;
	private String	date;
	private String	cc;
	private String	bcc;
	private long	folderId;
	private long	received;
	private String	body;
	private String	contentType;
	private long	accountId;
	private boolean	isRead;
	private int spam;
	private boolean	hasAttachment;
	
	public long getAccountId()       { return (accountId);      }
	public void setAccountId(long id) { accountId = id; }

	public int getLabel()       { return (0);      }
	
	public boolean getIsRead()       { return (isRead);      }
	public void setIsRead(boolean read) { isRead = read; }

	public int getSpam()       { return (spam);      }
	public void setSpam(int val) { spam = val; }

	public boolean getHasAttachment()       { return (hasAttachment);      }
	public void setHasAttachment(boolean val) { hasAttachment = val; }

	public long getFolderId()       { return (folderId);      }
	public void setFolderId(long  id) { folderId = id; }

	public long getOwnerid()       { return (ownerid);      }
	public void setOwnerid(long  id) { ownerid = id; }

	// the sent date is not stored separately; the received date is returned instead
	public long getSentDate()       { return (received);      }
	public void setSentDate(long dateVal) { }

	public long getReceived()       { return (received);      }
	public void setReceived(long dateVal) { received = dateVal; }

	public long getHttpDate()       { return (0);      }

	public long getUId()       { return (uId);      }
	public void setUId(long id) { uId = id; }

	public String getBcc()       { return (bcc);      }
	public void setBcc(String  bcc) { this.bcc = bcc; }

	public String getBody()       { return (body);      }
	public void setBody(String body) { this.body = body; }

	public String getCc()       { return (cc);      }
	public void setCc(String cc) { this.cc = cc; }

	public String getContentType()       { return (contentType);      }
	public void setContentType(String s) { contentType = s; }

	public String getDate()       { return (date);      }
	public void setDate(String date) { this.date = date; }

	public String getFrom()       { return (from);      }
	public void setFrom(String from) { this.from = from; }

	public String getReplyTo()       { return (replyTo);      }
	public void setReplyTo(String s) { replyTo = s;   }

	public String getSubject()       { return (subject);      }
	public void setSubject(String s) {  subject=s;  }

	public String getTo()       { return (to);      }
	public void setTo(String to) { this.to = to;   }

}
