package com.selbelor.core;

public interface VersionInfo 
{
    public static final String Sccs = "$Header: /users1/aa/cvsroot/PSTCOMMON/javasrc/com/selbelor/core/VersionInfo.java,v 1.3 2007-12-10 21:45:16 devuser Exp $";
    
    /** getVersion().
     * Method to output on a System.out.println() the current version 
     * In order to easily follow where changes are being made to the code
     * we display the CVS/SVN "$Header$" string
     */
    public void getVersion();

    /** getVersionChain().
     * Method to output on a System.out.println() the version chain of the 
     * code that is being utilized.
     * 
     * Quite often when running certain applications there might be several components involved. 
     * In order to see what versions of the code is being used, in the case of dependency
     * problems, this becomes very useful.
     */
    public void getVersionChain();

}
