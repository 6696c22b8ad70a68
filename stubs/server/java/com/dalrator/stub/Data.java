package com.dalrator.stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Reads the seed files of stubs/server/data. */
class Data {
	static String read(String dataDir, String name) throws IOException {
		FileInputStream in = new FileInputStream(new File(dataDir, name));
		try {
			return new String(StubServer.readAll(in), "UTF-8");
		} finally {
			in.close();
		}
	}
}
