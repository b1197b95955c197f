/*
 * Declares how a type reports its own version and a chain of versions.
 */
package com.selbelor.core;

// Version Information interface.

public interface VersionInfo	{

	/**
	 * Holds a revision-control keyword string for this source.
	 */
	public static final String Sccs =
		"$Header: /home/CVS/REP/PSTCOMMON/javasrc/com/selbelor/core/VersionInfo.java,v 1.1 2005/02/18 14:04:30 devuser Exp $";

	public void 	getVersion();
	public void 	getVersionChain();
}
