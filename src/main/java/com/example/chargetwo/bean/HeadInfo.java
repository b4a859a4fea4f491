/*
 * Serializable holder for four strings about one file: its name, a path on the web, a path on the
 * server and a server_need value. Each field has a plain getter and setter that store and return
 * values without checks, so any of them may be null.
 */
package com.example.chargetwo.bean;

import java.io.Serializable;

public class HeadInfo implements Serializable {
	private String file_path_on_web;
	private String file_name;
	private String file_path_on_server;
	private String server_need;

	public String getFile_path_on_web() {
		return file_path_on_web;
	}

	public void setFile_path_on_web(String file_path_on_web) {
		this.file_path_on_web = file_path_on_web;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public String getFile_path_on_server() {
		return file_path_on_server;
	}

	public void setFile_path_on_server(String file_path_on_server) {
		this.file_path_on_server = file_path_on_server;
	}

	public String getServer_need() {
		return server_need;
	}

	public void setServer_need(String server_need) {
		this.server_need = server_need;
	}

}
