/*
 * Writes masked message traces to one daily log file through a shared java.util.logging logger.
 * Each Log instance attaches the shared file handler in initLog. writeLog then filters by level,
 * works out which command a message belongs to, hides all but the last four characters of selected
 * fields, logs the line and prunes old files. Convert2Hex builds the "Send Message =" and "Receive
 * Message =" strings that writeLog recognizes. Per-instance reply state carries field counts
 * across the packets of one reply.
 */
package com.pax.poslink;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Logging Class
 */
class Log
{
	private static volatile Logger log = Logger.getLogger("POSLink");
	private static FileHandler fileHandler = null;
	/**
	 * Counts live instances so finalize can tell when the last one is gone.
	 */
	private static int instanceCount = 0;

	private String ClientID = "";

	/**
	 * Reply state kept between writeLog calls: the remembered command, the running separator count
	 * and the packet sequence number.
	 */
	private String g_command = "";
	private int	   g_fs_count = 0;
	private int	   g_seq = 0;

	private int g_track1Flag = 0;
	private int	g_track2Flag = 0;
	private int g_track3Flag = 0;

	static
	{
		// Keeps records off the parent handlers, so they reach only the file handler added here.
		log.setUseParentHandlers(false);
	}

	public Log()
	{
		synchronized (Log.class) {
			instanceCount++;
		}
		initLog();
	}

	/**
	 * The path embeds today's date, so a later call on another day opens a new file. A failure
	 * before the swap leaves the old handler in place, and every failure is only logged.
	 */
	public void initLog(){
		try {
			synchronized (Log.class) {
				Date date= new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				String currentTime = dateFormat.format(date);
				// With output path "logs" and file name "pos", this gives "logs/pos" followed by
				// eight date digits and ".log", the shape that deleteExpiredLog parses back.
				String path = LogSetting.getOutputPath() + "/" + LogSetting.getLogFileName() + currentTime + ".log";

				File f = new File(path);
				if (!f.exists()) {
					f.createNewFile();
				}

				// The previous handler is detached and closed first, so records are not written
				// twice and its file is released.
				if (fileHandler != null) {
					log.removeHandler(fileHandler);
					fileHandler.close();
				}

				//Append File
				fileHandler = new FileHandler(path, 0, 1, true);
				fileHandler.setLevel(Level.ALL);
				fileHandler.setFormatter(new CustomLogHander());
				log.addHandler(fileHandler);
			}
		} catch(Exception ex){
			exceptionLog(ex);
		}
	}

   /*
    * Print Exception
    */
    public static void exceptionLog(Throwable e) {
    	log.log(Level.SEVERE, e.getMessage(), e);
    }

	/*
     * Write Log
     */
	public void writeLog(int level, String file, int line, String func, String msg) {
		// Null messages are dropped, and all output stops when logging is off or the output path
		// is not an existing folder.
		if (msg == null) {
			return;
		}

		if (!LogSetting.isLoggable()) {
			return;
		}

		File f = new File(LogSetting.getOutputPath());
		if (!f.isDirectory()) {
			return;
		}

		// Levels are LOGLEVEL ordinals; a call passes only if its ordinal is not above the
		// configured one.
		int nLevel = LogSetting.getLevel().ordinal();

		//If the level passed to the log is greater than this level, the operation is terminated.
		if (level > nLevel) return;
		
		String strTemp = new String("");
		String strCmd  = new String("");
		String strData = new String("");

		// For outgoing messages the command is the three characters just before the first [1c];
		// for example, "Send Message =[02]T00[1c]..." gives T00.
		if (msg.startsWith("Send Message")) 
		{
			int index = msg.indexOf("[1c]");
			if(index >= 0)
				strCmd = msg.substring(index - 3, index);
			else
				strCmd = "";
		} 
		else if (msg.startsWith("Receive Message")) 
		{
			// Drops the 17-character "Receive Message =" prefix and takes the first [1c] field.
			// Only packets starting with [02] set a command.
			strData = elementAt(msg.substring(17, msg.length()), "[1c]", 0, 1);

			try {
				if (strData.substring(0, 4).compareTo("[02]") == 0) {
					// A "1" right after [02] keeps a reply open. The first such packet reads the
					// command from the second field, remembers it and resets reply state; later
					// packets reuse the command and increment g_seq.
					if (strData.substring(4, 5).compareTo("1") == 0) {
						if (g_command.length() == 0) {
							strCmd = elementAt(msg, "[1c]", 1, 1);

							g_command = strCmd;
							resetReplyState();
						} else {
							strCmd = g_command;
							g_seq++;
						}
					} else {
						// A packet without that "1" closes the reply. It either reuses the
						// remembered command as one more packet, or reads its own command and
						// starts fresh. Either way the remembered command is then cleared.
						if (g_command.length() > 0) {
							strCmd = g_command;
							g_seq++;
						} else {
							strCmd = elementAt(msg, "[1c]", 1, 1);
							resetReplyState();
						}

						g_command = "";
					}
				}
			} catch (Exception ex) {
				exceptionLog(ex);
			}
		}

		// Masks the first [1f] subfield of the fifth [1c] field down to its last four characters,
		// so "12345678" becomes "****5678", at every place it occurs in msg. Values of four
		// characters or fewer are left as they are.
		if (strCmd.compareTo("T00") == 0 || strCmd.compareTo("T02") == 0 ||
			strCmd.compareTo("T04") == 0 || strCmd.compareTo("T06") == 0 ||
			strCmd.compareTo("T08") == 0) {
			strData = elementAt(msg, "[1c]", 4, 1);
			if(strData.length() > 0) {
				strTemp = elementAt(strData, "[1f]", 0, 1);
				if(strTemp.length() > 0) {
					if(strTemp.length() > 4) {
						msg = msg.replace(strTemp, strTemp.substring(0, strTemp.length()-4).replaceAll(".", "*")
								+ strTemp.substring(strTemp.length()-4));
					}
				}
			}
		} else if (strCmd.compareTo("T12") == 0) {
			// If the second, third or fourth [1f] subfield of the fifth field is longer than four
			// characters, the whole field is masked down to its last four characters.
			strData = "";
			strData = elementAt(msg, "[1c]", 4, 1);

			if(strData.length() > 0) {
				strTemp = elementAt(strData, "[1f]", 1, 1);
				if(strTemp.length() > 4){
					strTemp = strData.substring(0, strData.length()-4).replaceAll(".", "*")
							+ strData.substring(strData.length()-4);
					msg = msg.replace(strData, strTemp);
				}

				strTemp = elementAt(strData, "[1f]", 2, 1);
				if(strTemp.length() > 4){
					strTemp = strData.substring(0, strData.length()-4).replaceAll(".", "*")
							+ strData.substring(strData.length()-4);
					msg = msg.replace(strData, strTemp);
				}

				strTemp = elementAt(strData, "[1f]", 3, 1);
				if(strTemp.length() > 4){
					strTemp = strData.substring(0, strData.length()-4).replaceAll(".", "*")
							+ strData.substring(strData.length()-4);
					msg = msg.replace(strData, strTemp);
				}
			}
		} else if (strCmd.compareTo("A31") == 0 || strCmd.compareTo("A51") == 0) {
			// Each [1c] is four characters long, so a message that shrinks by 12 when they are
			// removed has 3 separators.
			int nFSCount = (msg.length() - msg.replace("[1c]", "").length()) / 4;

			// g_seq == 0 means fields are counted within this message. Otherwise the index is
			// shifted by g_fs_count, the running separator count from earlier packets. Track flags
			// are cleared when a new reply starts, so each track is masked at most once per reply.
			if (g_track1Flag == 0) {
				if (nFSCount > 6 && g_seq == 0) {
					strData = elementAt(msg, "[1c]", 6, 0);

					if(strData.length() > 4) {
						strTemp = new String(elementAt(strData, "^", 0, 1));
						msg = msg.replace(strTemp,
								strData.substring(0, strTemp.length()-4).replaceAll(".", "*")
										+ strTemp.substring(strTemp.length()-4));
					}
					g_track1Flag = 1;
				} else if ((g_fs_count + nFSCount) >= 6 && g_fs_count != 6) {
					strData = elementAt(msg, "[1c]", 6 - g_fs_count, 1);

					if(strData.length() > 0) {
						strData = elementAt(strData, "[03]", 0, 1);

						if(strData.length() > 0) {
							strTemp = elementAt(strData, "^", 0, 0);
							if(strTemp.isEmpty()){
								strTemp = strData.replaceAll(".", "*");
								msg = msg.replace(elementAt(strData, "^", 0, 0), strTemp);
							}else{
								if(strTemp.length() > 4) {
									msg = msg.replace(strTemp,
											strData.substring(0, strTemp.length()-4).replaceAll(".", "*")
													+ strTemp.substring(strTemp.length()-4));
								}

								g_track1Flag = 1;
							}
						}
					}
				}
			}

			if (g_track2Flag == 0) {
				if (nFSCount > 7 && g_seq == 0) {
				    strData = elementAt(msg, "[1c]", 7, 0);

				    if(strData.length() > 4) {
						strTemp = elementAt(strData, "=", 0, 1);
				    	strTemp = strTemp.substring(0, strTemp.length()-4).replaceAll(".", "*")
								+ strTemp.substring(strTemp.length()-4);
				    	msg = msg.replace(elementAt(strData, "=", 0, 1), strTemp);
				    }
					g_track2Flag = 1;
				} else if ((g_fs_count + nFSCount) >= 7 && g_fs_count != 7) {
					strData = elementAt(msg, "[1c]", 7 - g_fs_count, 1);
					if (strData.length() > 0) {
						strData = elementAt(strData, "[03]", 0, 1);

						if (strData.length() > 0) {
							if(strData.startsWith("Receive Message"))
								strData = strData.substring(17);

							strTemp = elementAt(strData, "=", 0, 0);
							if(strTemp.isEmpty()){
								strTemp = strData.replaceAll(".", "*");
								msg = msg.replace(elementAt(strData, "=", 0, 0), strTemp);
							}
							else{
								if(strTemp.length() > 4) {
									msg = msg.replace(strTemp,
											strData.substring(0, strTemp.length()-4).replaceAll(".", "*")
													+ strTemp.substring(strTemp.length()-4));
								}

								g_track2Flag = 1;
							}
						}
					}
				}
			}

			if (g_track3Flag == 0) {
				if (nFSCount > 8 && g_seq == 0) {
					strData = elementAt(msg, "[1c]", 8, 0);

					if(strData.length() > 4) {
						strTemp = elementAt(strData, "=", 0, 1);
						msg = msg.replace(strTemp,
								strData.substring(0, strTemp.length()-4).replaceAll(".", "*")
										+ strTemp.substring(strTemp.length()-4));
					}

					g_track3Flag = 1;
				} else if ((g_fs_count + nFSCount) >= 8 && g_fs_count != 8) {
					strData = elementAt(msg, "[1c]", 8 - g_fs_count, 1);

					if (strData.length() > 0) {
						strData = elementAt(strData, "[03]", 0, 1);

						if (strData.length() > 0) {
							if(strData.startsWith("Receive Message"))
								strData = strData.substring(17);

								strTemp = elementAt(strData, "=", 0, 0);
								if(strTemp.isEmpty()){
									strTemp = strData.replaceAll(".", "*");
									msg = msg.replace(elementAt(strData, "=", 0, 0), strTemp);
								}
								else{
									if(strTemp.length() > 4) {
										msg = msg.replace(strTemp,
												strData.substring(0, strTemp.length()-4).replaceAll(".", "*")
														+ strTemp.substring(strTemp.length()-4));
									}

									g_track3Flag = 1;
								}
						}
					}
				}
			}

			// Field nine has no once-per-reply flag. A first packet with more than nine separators
			// reads it directly. Otherwise its index is shifted by g_fs_count, and only the text
			// before any [03] is used.
			if (nFSCount > 9 && g_seq == 0) {
				strData = elementAt(msg, "[1c]", 9, 1);

				if(strData.length() > 4) {
					strTemp = strData.substring(0, strData.length()-4).replaceAll(".", "*")
							+ strData.substring(strData.length()-4);
					msg = msg.replace(strData, strTemp);
				}
			} else if ((g_fs_count + nFSCount) >= 9) {
				strData = elementAt(msg, "[1c]", 9 - g_fs_count, 1);

				if (!strData.isEmpty()) {
					strData = elementAt(strData, "[03]", 0, 1);
					if (!strData.isEmpty()) {
						if(strData.startsWith("Receive Message"))
							strData = strData.substring(17);

						if (strData.length() > 4) {
							strTemp = strData.substring(0, strData.length()-4).replaceAll(".", "*")
									+ strData.substring(strData.length()-4);
							msg = msg.replace(strData, strTemp);
						}
					}
				}
			}

			// Adds this packet's separator count minus one. For example, a first packet with 5
			// leaves 4; a next packet with 4 separators then reaches 8 and finds field 8 at index
			// 8 - 4 = 4.
			g_fs_count += nFSCount - 1;
		}

		// Only the ERROR and DEBUG ordinals produce a line. ERROR is written as SEVERE and DEBUG
		// as INFO, each with client id, caller location, thread id and PosLink.getCurrentCom().
		if (level == LogSetting.LOGLEVEL.ERROR.ordinal()) {
			strTemp = "{" + ClientID + "}" + "ERROR:[" + file + "-" + line + " ] " + func + " [ " + Thread.currentThread().getId() +
					" ] {" + PosLink.getCurrentCom() + "} :" + msg;
			log.severe(strTemp);
		}

		if (level == LogSetting.LOGLEVEL.DEBUG.ordinal()) {
			strTemp = "{" + ClientID + "}" + "DEBUG:[" + file + "-" + line + " ] " + func + " [ " + Thread.currentThread().getId() +
					" ] {" + PosLink.getCurrentCom() + "} :" + msg;
			log.info(strTemp);
		}

		// Runs on every call that passed the filters above, scanning the output folder each time.
		deleteExpiredLog(f);
	}

	/**
	 * Called whenever a new reply starts, so counts and track flags from an earlier reply cannot
	 * shift or block masking in this one.
	 */
	private void resetReplyState() {
		g_seq = 0;
		g_fs_count = 0;
		g_track1Flag = 0;
		g_track2Flag = 0;
		g_track3Flag = 0;
	}

	/*
	 * Returns the element at the specified position in the string split by separator
	 */
	private String elementAt(String strText, String separator, int index, int flag) {
		// Walks the text with indexOf. For "a[1c]b[1c]c", index 1 gives "b". Index 2 gives "c"
		// only with flag 1; with flag 0, a last field that has no separator after it returns "".
		String strElement = new String("");
		String strRemain = new String("");
		int count = 0;

		int sep_len = separator.length();

		while (true) {
			int nIndex = strText.indexOf(separator);

			// With no separator left, flag 1 returns the rest of the text if the count has reached
			// the index or the index is 0. An index past the last field yields "".
			if (nIndex == -1) {
				if (flag == 1) {
					if (index == count || index == 0) {
						strElement = strText;
					} else {
						strElement = "";
					}
				} else {
					strElement = "";
				}

				break;
			}

			if (count == index) {
				strElement = strText.substring(0, nIndex);
				break;
			} else {
				strRemain = strText.substring(nIndex + sep_len);
			}

			strText = strRemain;
			count++;
		}

		return strElement;
	}

	/*
	 * Renders non-printable characters as [hex] and tags the message as sent or received
	 */
	public static String Convert2Hex(String strMessage, int flag)
	{
		String ret = "";

		// When logging is off, callers get "" instead of trace text.
		if(!LogSetting.isLoggable()){
			return ret;
		}

		String strBuffer = new String(strMessage);

		for (int i = 0; i < strBuffer.length(); i++) {
			char c = strBuffer.charAt(i);
			// Characters from space through 0x7F are copied as they are. Anything else becomes two
			// hex digits in brackets: for 0x1C, (0x1C >> 4) & 0x0F is 1 and 0x1C & 0x0F is c,
			// giving "[1c]".
			if (c >= 0x20 && c <= 0x7F) {
				ret += strBuffer.charAt(i);
			} else {
				ret += "[";
				ret += Integer.toHexString((strBuffer.charAt(i) >> 4) & 0x0F);
				ret += Integer.toHexString(strBuffer.charAt(i) & 0x0F);
				ret += "]";
			}
		}

		// Flag 0 marks sent data and any other value marks received data; writeLog matches these
		// exact prefixes.
		if (flag == 0) {
			ret = "Send Message =" + ret;
		} else
			ret = "Receive Message =" + ret;

		return ret;
	}

	public static String _FILE_()
	{
		// Stack index 0 is this method itself, so index 1 is the caller; the two methods below
		// read the same frame.
		return new Throwable().getStackTrace()[1].getFileName();
	}

	public static int _LINE_()
	{
		return new Throwable().getStackTrace()[1].getLineNumber();
	}

	public static String _FUNC_()
	{
		return new Throwable().getStackTrace()[1].getMethodName();
	}

	/*
	 * Delete Expired Log
	 */
	public static void deleteExpiredLog(File dir) {
		String strTemp = new String("");

		if (!dir.isDirectory()) {
			return;
		}

		Date tDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date rDate = null;

		File[] files;
		files = dir.listFiles();

		String fileName = LogSetting.getLogFileName();
		// A setting that is not an integer throws NumberFormatException out of this method; a
		// value of 0 turns pruning off.
		int nLogDays = Integer.parseInt(LogSetting.getLogDays());

		if (nLogDays == 0) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			if (!files[i].isDirectory()) {
				if (files[i].getName().startsWith(fileName) && files[i].getName().endsWith(".log")) {
					// Takes the eight characters before ".log". A name that does not parse as a
					// date is logged and kept.
					strTemp = files[i].getName().substring(files[i].getName().length() - 8 - 4,
							files[i].getName().length() - 4);
					rDate = null;
					try {
						rDate = sdf.parse(strTemp);
					} catch (ParseException e) {
						exceptionLog(e);
					}

					// With 7 days, a file seven days old stays and one eight days old is deleted.
					if (rDate != null && Log.getGapCount(rDate, tDate) > nLogDays) {
						files[i].delete();
					}
				}
			}
		}
	}

	public static int getGapCount(Date startDate, Date endDate) {
		Calendar sDate = Calendar.getInstance();
		sDate.setTime(startDate);
		sDate.set(Calendar.HOUR_OF_DAY, 0);
		sDate.set(Calendar.MINUTE, 0);
		sDate.set(Calendar.SECOND, 0);
		sDate.set(Calendar.MILLISECOND, 0);

		Calendar eDate = Calendar.getInstance();
		eDate.setTime(endDate);
		eDate.set(Calendar.HOUR_OF_DAY, 0);
		eDate.set(Calendar.MINUTE, 0);
		eDate.set(Calendar.SECOND, 0);
		eDate.set(Calendar.MILLISECOND, 0);

		// Both dates are truncated to local midnight first, so any time yesterday against any time
		// today gives 1. The result is negative when the start date is later than the end date.
		return (int) ((eDate.getTime().getTime() - sDate.getTime().getTime()) / (24 * 60 * 60 * 1000));
	}

	protected void finalize() throws Throwable {
		// fileHandler is static, so it is detached only when the last Log instance is finalized,
		// until initLog runs again.
		synchronized (Log.class) {
			instanceCount--;
			if (instanceCount == 0 && fileHandler != null) {
				log.removeHandler(fileHandler);
				fileHandler.close();
			}
		}

		super.finalize();
	}
}
