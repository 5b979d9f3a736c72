/*
 * Finds a TCP port that was free a moment ago by briefly binding a ServerSocket to it and closing
 * it again.
 */
package com.obtelor.android.project.readKids.utils;

import java.io.IOException;
import java.net.ServerSocket;

public final class FreePort {
	
	private static final int BASE_PORT = 10000;
	private static final int RANDOM_TRIES = 10;
	
	private FreePort() {
		
	}

	public static int getFreePort(){
		int returnPort = 0;
		for(int i = 0; i < RANDOM_TRIES; i++){
			// A random candidate from 10000 to 20000; for example, Math.random() returning 0.42
			// gives 10000 + 4200 = 14200.
			returnPort = (int) (BASE_PORT + Math.round(Math.random() * BASE_PORT));
			try {
				ServerSocket ss = new ServerSocket(returnPort);
				returnPort = ss.getLocalPort();
				ss.close();
				return returnPort;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// After ten failed binds, port 0 lets the system choose any free port.
		try {
			ServerSocket ss = new ServerSocket(0);
			returnPort = ss.getLocalPort();
			ss.close();
		} catch (IOException e) {
				e.printStackTrace();
		}
		return returnPort;
	}
}
