/*
 * Background monitor that measures how fast consumers drain the two queues the sender fills. Each
 * count call opens a fresh admin connection, reads the pending message count and receiver count of
 * one queue, and closes it again. run polls both queues about once a second until both are empty
 * and MainClassOfSample.sendComplete is set. It records when each queue emptied and prints
 * throughput from the message totals published by MainClassOfSample.
 */
package com.sample.jms.jmsclient;

import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TibjmsAdminException;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class MessageListen extends Thread {
	Logger logger4j = null;
	/**
	 * Epoch milliseconds when each queue was seen empty. 0 means not yet recorded, which run
	 * checks after its loop.
	 */
	public double logserviceEmptyTm = 0;
	public double payloadEmptyTm = 0;
	static PropertyFileReader reader = new PropertyFileReader();

	private JmsClientConfiguration jmsConf = reader
			.getJmsClientConfiguration();

	/**
	 * Returns {pending messages, receiver count} for the message queue. Any exception, or a null
	 * admin, yields {0, 0}, which run reads as an empty queue with no receivers.
	 */
	public long[] logserviceQueueCount() {
		TibjmsAdmin admin = null;
		long[] lc = new long[2];
		try {
			admin = ConnectEMS();
			if (admin != null) {
				lc[0] = admin
						.getQueue(jmsConf.getMessageQueueName())
						.getPendingMessageCount();
				lc[1] = admin.getQueue(jmsConf.getMessageQueueName())
						.getReceiverCount();
				return lc;
			} else
				return lc;
		} catch (Exception e) {
			e.printStackTrace();
			return lc;
		} finally {
			try {
				if (admin != null)
					admin.close();
			} catch (TibjmsAdminException e) {
				e.printStackTrace();
			}
		}
	}

	public long[] payloadQueueCount() {
		TibjmsAdmin admin = null;
		long[] pc = new long[2];
		try {
			admin = ConnectEMS();
			if (admin != null) {
				pc[0] = admin
						.getQueue(jmsConf.getPayloadQueueName())
						.getPendingMessageCount();
				pc[1] = admin.getQueue(jmsConf.getPayloadQueueName())
						.getReceiverCount();
				return pc;
			} else
				return pc;
		} catch (Exception e) {
			e.printStackTrace();
			return pc;
		} finally {
			try {
				admin.close();
			} catch (TibjmsAdminException e) {
				e.printStackTrace();
			}
		}
	}

	private TibjmsAdmin ConnectEMS() {
		TibjmsAdmin admin = null;
		try {
			String url = jmsConf.getServerURL();
			url = url.replace("tibjmsnaming", "tcp");
			admin = new TibjmsAdmin(url, jmsConf
					.getUserName(), jmsConf.getPassword());
		} catch (TibjmsAdminException e) {
			System.out
					.println("com.tibco.tibjms.admin.TibjmsAdminException:"
							+ "Unable to connect to EMS server,"
							+ "Make sure the server started! ");
			// Exit ends the whole JVM, including the sending main thread, when the server cannot
			// be reached.
			System.exit(0);
		}
		return admin;
	}

	//!!people! 主要是对EMS进行监听，可以根据需求对指定queue进行监听
	public void run() {
		try {
			// The delay lets the sender start filling the queues. The loop ends only when both
			// pending counts are 0 after sending has ended.
			sleep(1000);
			// Read after the one-second sleep; main assigns it before starting this thread.
			double sendBegTime = MainClassOfSample.sendBegTime;//消息的发送时间，用来计与接收时间统计
			DOMConfigurator.configure("log4j.xml");
			logger4j = Logger
					.getLogger("com.sample");
			SimpleDateFormat df = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS");
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMinimumFractionDigits(2);
			boolean logseviceEmpty = false;
			boolean payloadEmpty = false;
			long[] lc = logserviceQueueCount();
			long[] pc = payloadQueueCount();
			//判断是否有接收消息
			boolean lcrecever = true;
			boolean pcrecever = true;
			//连续JMS接收包括Log service和Payload的开始时间
			double lcstartTm = sendBegTime;
			double pcstartTm = sendBegTime;
			// Keeps polling while either queue still has pending messages or sending has not
			// finished. Both pending counts at 0 are not enough to stop before sendComplete is
			// set.
			while (!(lc[0] == 0 && pc[0] == 0) || !MainClassOfSample.sendComplete) {
				// A queue seen with no receivers is marked here. At the same poll, if messages are
				// pending and the other queue has receivers, the branch below moves that queue's
				// start time to now, so the time before it is left out of its rate.
				if (lc[1] == 0)
					lcrecever = false;
				if (pc[1] == 0)
					pcrecever = false;
				// With no receivers on either queue nothing is timed; the loop warns and waits a
				// second.
				if (lc[1] == 0 && pc[1] == 0) {
					System.out
							.println("No available Logservice and Payload,Please check your AMX!");
					sleep(1000);
				} else {
					if (lc[0] > 0 || pc[0] > 0) {
						if (!lcrecever) {
							lcrecever = true;
							lcstartTm = System.currentTimeMillis();
						}
						if (!pcrecever) {
							pcrecever = true;
							pcstartTm = System.currentTimeMillis();
						}
						// When exactly one queue has drained after sending has ended, that queue's
						// empty time is recorded once, at the first poll that sees it empty.
						if (pc[0] == 0 || lc[0] == 0) {
							if (pc[0] == 0 && lc[0] != 0) {
								if (!payloadEmpty && MainClassOfSample.sendComplete) {
									payloadEmptyTm = System
											.currentTimeMillis();
									payloadEmpty = true;
								}
								System.out
										.println("Monitor:LogserviceReceivers:"
												+ lc[1]
												+ ",LogserviceQueue:"
												+ lc[0]);
							}
							if (lc[0] == 0 && pc[0] != 0) {
								if (!logseviceEmpty && MainClassOfSample.sendComplete) {
									logserviceEmptyTm = System
											.currentTimeMillis();
									logseviceEmpty = true;
								}
								System.out.println("Monitor:PayloadReceivers:"
										+ pc[1] + ",PayloadQueue:" + pc[0]);
							}
						} else
							System.out
									.println("Monitor:LogserviceReceivers:"
											+ lc[1] + ",LogserviceQueue:"
											+ lc[0] + " and "
											+ "PayloadReceivers:" + pc[1]
											+ ",PayloadQueue:" + pc[0]);
						sleep(1000);
					} else
						sleep(1000);
				}
				lc = logserviceQueueCount();
				pc = payloadQueueCount();
			}
			// 没连接上EMS时间来不及读取队列发送时间为0，所以认为没等到接收到的队列为0就相当于接收完毕。
			if (logserviceEmptyTm == 0) {
				logserviceEmptyTm = System.currentTimeMillis();
			}

			if (payloadEmptyTm == 0) {
				payloadEmptyTm = System.currentTimeMillis();
			}

			//一次性接收Log service和Payload耗时
			double lsEmptyTm = (logserviceEmptyTm - lcstartTm) / 1000;
			double pdEmptyTm = (payloadEmptyTm - pcstartTm) / 1000;
			double lsavg = MainClassOfSample.messnumber / lsEmptyTm;
			double pdavg = MainClassOfSample.payloadn / pdEmptyTm;

			StringBuffer bff = new StringBuffer();
			bff
					.append(
							"---------------------------Receive complete at "
									+ df.format(new Date())
									+ "---------------------------")
					.append("\n");
			bff.append("-Total time for LogService to process messages:")
					.append(lsEmptyTm).append("s").append("\n");
			bff.append("-Total time for PayLoad to process messages   :")
					.append(pdEmptyTm).append("s").append("\n");
			bff.append("-Average LogService:").append(nf.format(lsavg))
					.append(" per second").append("\n");
			bff.append("-Average PayLoad   :").append(nf.format(pdavg))
					.append(" per second").append("\n");
			bff.append("*************************************************************************************************");
			System.out.println(bff.toString());
			if (logger4j.isInfoEnabled())
				logger4j.info(bff.toString() + df.format(new Date()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public double getLogserviceEmptyTm() {
		return logserviceEmptyTm;
	}

	public void setLogserviceEmptyTm(double logserviceEmptyTm) {
		this.logserviceEmptyTm = logserviceEmptyTm;
	}

	public double getPayloadEmptyTm() {
		return payloadEmptyTm;
	}

	public void setPayloadEmptyTm(double payloadEmptyTm) {
		this.payloadEmptyTm = payloadEmptyTm;
	}
}
