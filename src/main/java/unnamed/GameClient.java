/*
 * Talks to a game server by posting XML documents over HTTP and reading fields out of the XML
 * replies. init copies the application's properties into static fields, builds the shared
 * AppConfig and then logs in; login stores the session id that every other public call needs,
 * since each of them starts with checkSession and throws an IOException while none is held. Each
 * request method builds its request body by string concatenation and passes it to postXml, which
 * sends it and loads the whole reply into a fresh KXmlParser. The method then walks the parser
 * events, matching tag names without regard to case. When the HTTP exchange fails, the
 * int-returning calls give 1, getServiceDate gives an empty string and the others give null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class GameClient {
    
    private static String serverAddr = "";
    private static String gameId = "";
    private static String spId = "";
    private static String userId = "";
    private static String sender = "";
    private static String authCode = "";
    /**
     * Stays null until a Login reply carries a sessionid tag; checkSession treats null and the
     * empty string the same way.
     */
    private static String sessionId = null;
    /**
     * Sent as useridtype, in the Login request only.
     */
    private static String userIdType = "3";
    /**
     * init makes sure a non-null value ends in a slash.
     */
    private static String resUrl = "";
    /**
     * Only the property value "1" turns on the explicit flush in postXml; null or any other value
     * skips it.
     */
    private static String flushFlag = "";
    /**
     * Replaced by a new instance on each init call.
     */
    public static AppConfig config = null;
    
    // Messages are cut to 100 characters.
    private static void fail(String msg) throws IOException {
        // A message of exactly 100 characters takes the second branch: substring(0,100) keeps all
        // of it and a newline is appended. A 150-character message is cut to its first 100
        // characters plus a newline.
        if (msg.length() < 100) {
            throw new IOException(msg);
        }
        throw new IOException(msg.substring(0,100)+"\n");
    }
    
    /**
     * Replaces the five XML special characters with entity references so that free text stays
     * character data inside a request element; for example "a<b & c" becomes "a&lt;b &amp; c". A
     * null input is returned unchanged.
     */
    private static String escapeXml(String s) {
        if (s == null) {
            return s;
        }
        // The length is only the starting capacity; the buffer grows as entities make the output
        // longer.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Guard that every public request method except init calls before it builds a request that
     * carries the session id.
     */
    private static void checkSession() throws IOException {
        if ((sessionId == null) || sessionId.equals("")) {
            fail("SessionID is null,please login!");
        }
    }

    /**
     * Returns true only on HTTP 200, and in that case xmlp is positioned at the start of the
     * reply. Non-200 statuses and all exceptions, from encoding, connection, writing or reading,
     * give false after a message on standard output. Callers turn false into their own failure
     * value.
     */
    private static boolean postXml(KXmlParser xmlp, String url, String strBody) {
        DataOutputStream os = null;
        HttpConnection c = null;

        System.gc();
        try {
            // Encoding to bytes first makes Content-Length a byte count and not a character count,
            // which differs as soon as the body holds non-ASCII text.
            byte[] body = strBody.getBytes("UTF-8");
            int bodyLen = body.length;
            c = (HttpConnection) Connector.open(url);
            c.setRequestMethod(HttpConnection.POST);
            c.setRequestProperty("User-Agent", "Example IPTV");
            c.setRequestProperty("Content-Type", "text/xml");
            c.setRequestProperty("Content-Length", Integer.toString(bodyLen));

            os = c.openDataOutputStream();
            os.write(body);
            // Flushing is controlled by the "flush" property and happens only when it is "1".
            if ("1".equals(flushFlag)) {
                os.flush();
            }
            os.close();

            // Reading the status code completes the request and blocks until the server answers.
            int ret = c.getResponseCode();
            if (ret == HttpConnection.HTTP_OK) {
            	// The body is read whole first: the connection is closed below, before parsing.
            	DataInputStream is = c.openDataInputStream();
            	ByteArrayOutputStream answer = new ByteArrayOutputStream();
            	// Copies byte by byte until read returns -1, so the whole body is held in memory
            	// before the connection is closed.
            	for (int b = is.read(); b >= 0; b = is.read()) {
            		answer.write(b);
            	}
            	is.close();
            	// Parsing from the in-memory copy means the caller's parse loop no longer needs
            	// the connection.
            	xmlp.setInput(new ByteArrayInputStream(answer.toByteArray()), "UTF-8");
            	os.close();
                c.close();
            	return true;
            }
            // Reached only for statuses other than 200; the body of such a reply is never read.
            System.out.println("sendHttpReq error1 ");
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("sendHttpReq error2 ");       
        } finally {
            // Errors while closing are ignored, so they can never turn a successful exchange into
            // a failure.
            try {
                if (os != null) {
                    os.close();
                }
                if (c != null) {
                    c.close();
                }
            } catch (IOException ex) {
            }
        }

        return false;
    }
    
    /**
     * Checks that the five identifiers are set, and each missing one is reported through fail. It
     * then posts a Login request and returns the integer in the result tag, or 1 when the exchange
     * fails or the reply has no result tag. As a side effect it stores the session id from the
     * reply.
     */
    private static int login() throws IOException, XmlPullParserException {
        if ((serverAddr == null) || serverAddr.equals("")) {
            fail("not set gSvrAddr");
        }
        if ((gameId == null) || gameId.equals("")) {
            fail("not set GameID");
        }
        if ((spId == null) || spId.equals("")) {
            fail("not set CPID");
        }
        if ((userId == null) || userId.equals("")) {
            fail("not set UserID");
        }
        if ((sender == null) || sender.equals("")) {
            fail("not set Sender");
        }
                
        // The message type appears both in the query string and inside the body.
        String url = "http://"+serverAddr+"/entry?msgType=Login";
        String pkg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        pkg += "<request>";
        pkg += "<msgtype>Login";
        pkg += "</msgtype>";
        // These values are inserted without escapeXml, unlike the caller-supplied strings in the
        // other requests.
        pkg += "<sender>"+sender+"</sender>";
        pkg += "<gameid>"+gameId+"</gameid>";
        pkg += "<userlabel>"+userId+"</userlabel>";
        pkg += "<useridtype>"+userIdType+"</useridtype>";
        pkg += "<authcode>"+authCode+"</authcode>";
        pkg += "</request>";
        
        // 1 is the failure value when the HTTP exchange fails or no result tag arrives.
        int result = 1;
    	KXmlParser xmlp = new KXmlParser();
    	if (!postXml(xmlp, url, pkg)) {
    		return result;
    	}
    	
        int eventType = xmlp.getEventType();
        // Stops at the end of the document or at the closing response tag, whichever comes first.
        while (eventType != XmlPullParser.END_DOCUMENT) {
        	if(eventType == XmlPullParser.START_TAG) {
        		if (xmlp.getName().equalsIgnoreCase("result")) {
                    // Non-numeric text throws NumberFormatException here; init catches it and
                    // returns 1.
                    result = Integer.parseInt(xmlp.nextText());
        		} else if (xmlp.getName().equalsIgnoreCase("sessionid")) {
                    // If the reply has no sessionid tag, any session id from an earlier login is
                    // kept.
                    sessionId = xmlp.nextText();
        		}
        	} else if(eventType == XmlPullParser.END_TAG) {
        		if (xmlp.getName().equalsIgnoreCase("response")) {
        			break;
        		}
        	}
        	eventType = xmlp.next();
        }
      
        return result;
    }
    
    /**
     * Missing properties come back from getAppProperty as null, so an absent loginurl, gameid,
     * spid, usrid or sender makes login fail and init return 1. Both a zero result and a session
     * id from the server are needed before the other calls can work.
     */
    public static int init(MIDlet midlet) {
        serverAddr = midlet.getAppProperty("loginurl");
        gameId = midlet.getAppProperty("gameid");
        spId = midlet.getAppProperty("spid");
        userId = midlet.getAppProperty("usrid");
        sender = midlet.getAppProperty("sender");
        authCode = midlet.getAppProperty("authcode");
        flushFlag = midlet.getAppProperty("flush");
        resUrl = midlet.getAppProperty("resurl");
        // Ensures a non-null resource URL ends in a slash; for example "res" becomes "res/".
        if ((resUrl != null) && !resUrl.endsWith("/")) {
            resUrl += "/";
        }
        
        config = new AppConfig();
        
        String rechargeFlagStr = midlet.getAppProperty("rechargeflag");
        String feeRatioStr = midlet.getAppProperty("feeratio");
        // The parsed numbers are not stored. A non-numeric value throws NumberFormatException out
        // of init, because these calls sit outside the try block.
        if ((rechargeFlagStr != null) && !rechargeFlagStr.equals("")) {
            Integer.parseInt(
                  midlet.getAppProperty("rechargeflag"));
        }
        if ((feeRatioStr != null) && !feeRatioStr.equals("")) {
            Integer.parseInt(midlet.getAppProperty("feeratio"));
        }
        // Fee strings are copied as given and may be null.
        config.fee100 = midlet.getAppProperty("fee100");
        config.fee200 = midlet.getAppProperty("fee200");
        config.fee500 = midlet.getAppProperty("fee500");
        config.fee1000 = midlet.getAppProperty("fee1000");

        // With no rankid property, or an empty one, the ranking id falls back to the game id.
        String rankId = midlet.getAppProperty("rankid");
        if ((rankId != null) && !rankId.equals("")) {
            config.rankId = rankId;
        } else {
            config.rankId = gameId;
        }
        midlet.getAppProperty("rankid1");
        midlet.getAppProperty("rankid2");
        midlet.getAppProperty("rankid3");
        midlet.getAppProperty("rankid4");
        
        midlet.getAppProperty("coinunit");

        // Any exception from login, including the IOExceptions raised by fail, is reported as
        // result 1.
        try {
            return login();
        } catch (Exception e) {
            return 1;
        }
    }
    
    /**
     * Posts the score for the given ranking and returns the server's result value, or 1 when the
     * exchange fails or no result tag arrives. The score is sent as a decimal string, so -5
     * becomes "-5".
     */
    public static int reportScore(String rankId, int score) throws IOException, XmlPullParserException {
        checkSession();
        
        String url = "http://"+serverAddr+"/entry?msgType=ReportScore";
        String pkg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        pkg += "<request>";
        pkg += "<msgtype>ReportScore";
        pkg += "</msgtype>";
        pkg += "<sender>"+sender+"</sender>";
        pkg += "<gameid>"+gameId+"</gameid>";
        pkg += "<userid>"+userId+"</userid>";
        pkg += "<rankid>"+escapeXml(rankId)+"</rankid>";
        pkg += "<score>"+Integer.toString(score)+"</score>";
        pkg += "<sessionid>"+sessionId+"</sessionid>";
        pkg += "</request>";
     
        int result = 1;
    	KXmlParser xmlp = new KXmlParser();
    	if (!postXml(xmlp, url, pkg)) {
    		return result;
    	}
    	
        int eventType = xmlp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
        	if(eventType == XmlPullParser.START_TAG) {
        		if (xmlp.getName().equalsIgnoreCase("result")) {
                    result = Integer.parseInt(xmlp.nextText());
        		}
        	} else if(eventType == XmlPullParser.END_TAG) {
        		if (xmlp.getName().equalsIgnoreCase("response")) {
        			break;
        		}
        	}
        	eventType = xmlp.next();
        }
      
        return result;
    }
    
    /**
     * Fetches one page of a ranking and returns null when the exchange fails. Otherwise it returns
     * a new ItemList filled from the reply: myrankno goes to selectedIndex, myscore to
     * scrollOffset, totalnum to columns and curnum to count. This loop does not stop at the
     * closing response tag; it reads to the end of the document.
     */
    public static ItemList getRankList(String rankId,
            int type, int pageNum, int pageCount) throws IOException, XmlPullParserException {
        checkSession();
                
        String url = "http://"+serverAddr+"/entry?msgType=GetRankList";
        String pkg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        pkg += "<request>";
        pkg += "<msgtype>GetRankList";
        pkg += "</msgtype>";
        pkg += "<sender>"+sender+"</sender>";
        pkg += "<gameid>"+gameId+"</gameid>";
        pkg += "<userid>"+userId+"</userid>";
        pkg += "<rankid>"+escapeXml(rankId)+"</rankid>";
        pkg += "<ranktype>"+Integer.toString(type)+"</ranktype>";
        pkg += "<pagenum>"+Integer.toString(pageNum)+"</pagenum>";
        pkg += "<pagecount>"+Integer.toString(pageCount)+"</pagecount>";
        pkg += "<sessionid>"+sessionId+"</sessionid>";
        pkg += "</request>";
                
        Option opt = null;
        int index = 0;
        ItemList result = null;
    	KXmlParser xmlp = new KXmlParser();
    	if (!postXml(xmlp, url, pkg)) {
    		return result;
    	}
    	
    	result = new ItemList();
        int eventType = xmlp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
        	if(eventType == XmlPullParser.START_TAG) {
        		if (xmlp.getName().equalsIgnoreCase("result")) {
                    result.setResult(Integer.parseInt(xmlp.nextText()));
        		} else if (xmlp.getName().equalsIgnoreCase("myrankno")) {
                    result.setSelectedIndex(Integer.parseInt(xmlp.nextText()));
        		} else if (xmlp.getName().equalsIgnoreCase("myscore")) {
                    result.setScrollOffset(Integer.parseInt(xmlp.nextText()));
        		} else if (xmlp.getName().equalsIgnoreCase("rankid")) {
                    // The rankid and gameid values are read past so that their text is not taken
                    // as another event.
                    xmlp.nextText();
        		} else if (xmlp.getName().equalsIgnoreCase("gameid")) {
                    xmlp.nextText();
        		} else if (xmlp.getName().equalsIgnoreCase("totalnum")) {
                    result.setColumns(Integer.parseInt(xmlp.nextText()));
        		} else if (xmlp.getName().equalsIgnoreCase("pagenum")) {
                    // The page number is parsed and then discarded, so non-numeric text still
                    // throws NumberFormatException.
                    Integer.parseInt(xmlp.nextText());
        		} else if (xmlp.getName().equalsIgnoreCase("curnum")) {
                    result.setCount(Integer.parseInt(xmlp.nextText()));
        		} else if (xmlp.getName().equalsIgnoreCase("rankinfo")) {
                    // Each rankinfo start tag begins a new entry. The userid, username, rankno and
                    // score tags that follow fill its title, description, order and priority.
                    opt = new Option();
        		} else if (xmlp.getName().equalsIgnoreCase("userid")) {
                    opt.setTitle(xmlp.nextText());
        		} else if (xmlp.getName().equalsIgnoreCase("username")) {
                    opt.setDescription(xmlp.nextText());
        		} else if (xmlp.getName().equalsIgnoreCase("rankno")) {
                    opt.setOrder(Integer.parseInt(xmlp.nextText()));
        		} else if (xmlp.getName().equalsIgnoreCase("score")) {
                    opt.setPriority(Integer.parseInt(xmlp.nextText()));
        		}
        	} else if(eventType == XmlPullParser.END_TAG) {
        		if (xmlp.getName().equalsIgnoreCase("rankinfo")) {
                    // Entries are stored in order of their closing tags; for example, three
                    // rankinfo blocks fill items[0], items[1] and items[2].
                    result.items[index] = opt;
                    index++;
        		}
        	}
        	eventType = xmlp.next();
        }
      
        return result;
    }
    
    /**
     * Asks for the user's balance and returns null when the exchange fails. Otherwise it returns a
     * LabeledValue whose result and value come from the result and balance tags.
     */
    public static LabeledValue getBalance() throws IOException, XmlPullParserException {
        checkSession();

        String url = "http://"+serverAddr+"/entry?msgType=GetBalance";
        String pkg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        pkg += "<request>";
        pkg += "<msgtype>GetBalance";
        pkg += "</msgtype>";
        pkg += "<sender>"+sender+"</sender>";
        pkg += "<gameid>"+gameId+"</gameid>";
        pkg += "<userid>"+userId+"</userid>";
        pkg += "<cpid>"+spId+"</cpid>";
        pkg += "<sessionid>"+sessionId+"</sessionid>";
        pkg += "</request>";
                
        LabeledValue result = null;
    	KXmlParser xmlp = new KXmlParser();
    	if (!postXml(xmlp, url, pkg)) {
    		return result;
    	}

    	result = new LabeledValue();
        int eventType = xmlp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
        	if(eventType == XmlPullParser.START_TAG) {
        		if (xmlp.getName().equalsIgnoreCase("result")) {
                    result.setResult(Integer.parseInt(xmlp.nextText()));
        		} else if (xmlp.getName().equalsIgnoreCase("balance")) {
                    result.setValue(Integer.parseInt(xmlp.nextText()));
        		}
        	} else if(eventType == XmlPullParser.END_TAG) {
        		if (xmlp.getName().equalsIgnoreCase("response")) {
        			break;
        		}
        	}
        	eventType = xmlp.next();
        }
      
        return result;
    }

    //充值
    public static LabeledValue recharge(String feecode, String reason, String pwd) 
            throws IOException, XmlPullParserException {
        // Sends a Recharge request with charge type fixed to "0", escaping the fee code, reason
        // and password. It returns null when the exchange fails, otherwise a LabeledValue holding
        // the result, the desc text as label and the balance as value.
        checkSession();

        String url = "http://"+serverAddr+"/entry?msgType=Recharge";
        String pkg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        pkg += "<request>";
        pkg += "<msgtype>Recharge";
        pkg += "</msgtype>";
        pkg += "<sender>"+sender+"</sender>";
        pkg += "<gameid>"+gameId+"</gameid>";
        pkg += "<userid>"+userId+"</userid>";
        pkg += "<cpid>"+spId+"</cpid>";
        pkg += "<feecode>"+escapeXml(feecode)+"</feecode>";
        pkg += "<chargetype>"+"0"+"</chargetype>";
        pkg += "<reason>"+escapeXml(reason)+"</reason>";
        pkg += "<password>"+escapeXml(pwd)+"</password>";
        pkg += "<sessionid>"+sessionId+"</sessionid>";
        pkg += "</request>";
                
        LabeledValue result = null;
    	KXmlParser xmlp = new KXmlParser();
    	if (!postXml(xmlp, url, pkg)) {
    		return result;
    	}
      
    	result = new LabeledValue();
        int eventType = xmlp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
        	if(eventType == XmlPullParser.START_TAG) {
        		if (xmlp.getName().equalsIgnoreCase("result")) {
                    result.setResult(Integer.parseInt(xmlp.nextText()));
        		} else if (xmlp.getName().equalsIgnoreCase("desc")) {
                    result.setLabel(xmlp.nextText());
        		} else if (xmlp.getName().equalsIgnoreCase("balance")) {
                    result.setValue(Integer.parseInt(xmlp.nextText()));
        		}
        	} else if(eventType == XmlPullParser.END_TAG) {
        		if (xmlp.getName().equalsIgnoreCase("response")) {
        			break;
        		}
        	}
        	eventType = xmlp.next();
        }
      
        return result;
    }
    
    /**
     * Places an OrderTool request for the given consume id and reason, both escaped. It returns
     * null when the exchange fails, otherwise a LabeledValue with the result and the resulting
     * balance.
     */
    public static LabeledValue orderTool(String consumeId, String reason) throws IOException, XmlPullParserException {
        checkSession();
                
        String url = "http://"+serverAddr+"/entry?msgType=OrderTool";
        String pkg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        pkg += "<request>";
        pkg += "<msgtype>OrderTool";
        pkg += "</msgtype>";
        pkg += "<sender>"+sender+"</sender>";
        pkg += "<gameid>"+gameId+"</gameid>";
        pkg += "<userid>"+userId+"</userid>";
        pkg += "<cpid>"+spId+"</cpid>";
        pkg += "<consumeid>"+escapeXml(consumeId)+"</consumeid>";
        pkg += "<reason>"+escapeXml(reason)+"</reason>";
        pkg += "<sessionid>"+sessionId+"</sessionid>";
        pkg += "</request>";
                
        LabeledValue result = null;
    	KXmlParser xmlp = new KXmlParser();
    	if (!postXml(xmlp, url, pkg)) {
    		return result;
    	}

    	result = new LabeledValue();
        int eventType = xmlp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
        	if(eventType == XmlPullParser.START_TAG) {
        		if (xmlp.getName().equalsIgnoreCase("result")) {
                    result.setResult(Integer.parseInt(xmlp.nextText()));
        		} else if (xmlp.getName().equalsIgnoreCase("balance")) {
                    result.setValue(Integer.parseInt(xmlp.nextText()));
        		}
        	} else if(eventType == XmlPullParser.END_TAG) {
        		if (xmlp.getName().equalsIgnoreCase("response")) {
        			break;
        		}
        	}
        	eventType = xmlp.next();
        }
      
        return result;
    }

    /**
     * Stores a save slot on the server and returns its result value, or 1 when the exchange fails
     * or no result tag arrives. The data is escaped, so markup inside it travels as text; nextText
     * in loadGameData gives back the unescaped string.
     */
    public static int saveGameData(String saveId, String saveDesc, 
            String data) throws IOException, XmlPullParserException {
        checkSession();
                
        String url = "http://"+serverAddr+"/entry?msgType=SaveGameData";
        String pkg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        pkg += "<request>";
        pkg += "<msgtype>SaveGameData";
        pkg += "</msgtype>";
        pkg += "<sender>"+sender+"</sender>";
        pkg += "<gameid>"+gameId+"</gameid>";
        pkg += "<userid>"+userId+"</userid>";
        pkg += "<cpid>"+spId+"</cpid>";
        pkg += "<saveid>"+escapeXml(saveId)+"</saveid>";
        pkg += "<savedesc>"+escapeXml(saveDesc)+"</savedesc>";
        pkg += "<datavalue>"+escapeXml(data)+"</datavalue>";
        pkg += "<sessionid>"+sessionId+"</sessionid>";
        pkg += "</request>";
                  
        int result = 1;
    	KXmlParser xmlp = new KXmlParser();
    	if (!postXml(xmlp, url, pkg)) {
    		return result;
    	}
    	
        int eventType = xmlp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
        	if(eventType == XmlPullParser.START_TAG) {
        		if (xmlp.getName().equalsIgnoreCase("result")) {
                    result = Integer.parseInt(xmlp.nextText());
        		}
        	} else if(eventType == XmlPullParser.END_TAG) {
        		if (xmlp.getName().equalsIgnoreCase("response")) {
        			break;
        		}
        	}
        	eventType = xmlp.next();
        }
      
        return result;
    }

    /**
     * Reads a save slot back and returns null when the exchange fails. Otherwise it returns a
     * StringPair holding the result, the saveid text as first and the datavalue text as second;
     * fields with no tag in the reply are left as the new StringPair has them.
     */
    public static StringPair loadGameData(String saveId) throws IOException, XmlPullParserException {
        checkSession();
                
        String url = "http://"+serverAddr+"/entry?msgType=LoadGameData";
        String pkg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        pkg += "<request>";
        pkg += "<msgtype>LoadGameData";
        pkg += "</msgtype>";
        pkg += "<sender>"+sender+"</sender>";
        pkg += "<gameid>"+gameId+"</gameid>";
        pkg += "<userid>"+userId+"</userid>";
        pkg += "<cpid>"+spId+"</cpid>";
        pkg += "<saveid>"+escapeXml(saveId)+"</saveid>";
        pkg += "<sessionid>"+sessionId+"</sessionid>";
        pkg += "</request>";

        StringPair result = null;
    	KXmlParser xmlp = new KXmlParser();
    	if (!postXml(xmlp, url, pkg)) {
    		return result;
    	}

    	result = new StringPair();
        int eventType = xmlp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
        	if(eventType == XmlPullParser.START_TAG) {
               if (xmlp.getName().equalsIgnoreCase("result")) {
                    result.setResult(Integer.parseInt(xmlp.nextText()));
               } else if (xmlp.getName().equalsIgnoreCase("saveid")) {
                    result.setFirst(xmlp.nextText());
               } else if (xmlp.getName().equalsIgnoreCase("datavalue")) {
                    result.setSecond(xmlp.nextText());
               }
        	} else if(eventType == XmlPullParser.END_TAG) {
        		if (xmlp.getName().equalsIgnoreCase("response")) {
        			break;
        		}
        	}
        	eventType = xmlp.next();
        }
      
        return result;
    }
    
    /**
     * Returns the text of the datetime tag, or an empty string when the exchange fails or the
     * reply has no such tag. A non-zero result does not stop parsing, so a datetime that follows
     * it is still returned.
     */
    public static String getServiceDate() throws IOException, XmlPullParserException {
        checkSession();
        
        String url = "http://"+serverAddr+"/entry?msgType=GetServiceDate";
        String pkg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        pkg += "<request>";
        pkg += "<msgtype>GetServiceDate";
        pkg += "</msgtype>";
        pkg += "<sender>"+sender+"</sender>";
        pkg += "<gameid>"+gameId+"</gameid>";
        pkg += "<userid>"+userId+"</userid>";
        pkg += "<sessionid>"+sessionId+"</sessionid>";
        pkg += "</request>";
        
        String result = "";
    	KXmlParser xmlp = new KXmlParser();
    	if (!postXml(xmlp, url, pkg)) {
    		return result;
    	}

        int eventType = xmlp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
        	if(eventType == XmlPullParser.START_TAG) {
               if (xmlp.getName().equalsIgnoreCase("result")) {
            	   String r = xmlp.nextText();
            	   // "0" is taken as success here, and any other result text is only printed.
            	   if(!"0".equals(r))
            		System.out.println("GetServiceDate: result=" + r);
               } else if (xmlp.getName().equalsIgnoreCase("datetime")) {
                    result = xmlp.nextText();
               }
        	} else if(eventType == XmlPullParser.END_TAG) {
        		if (xmlp.getName().equalsIgnoreCase("response")) {
        			break;
        		}
        	}
        	eventType = xmlp.next();
        }
      
        return result;
    }
}
