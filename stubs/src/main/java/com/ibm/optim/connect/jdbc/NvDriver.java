/*
 * Stand-in for the Optim Connect JDBC driver (com.ibm.optim.connect.jdbc.NvDriver),
 * IBM's name for the Attunity driver: the same URLs, handed on to H2 in the same way.
 */
package com.ibm.optim.connect.jdbc;

public class NvDriver extends com.attunity.jdbc.NvDriver {
    static {
        register(new NvDriver());
    }
}
