/* Raised by the data access objects when a row they must read, change or delete is missing or not unique. */
package com.adventnet.appmanager.server.dao;

public class DaoException extends Exception {
    public DaoException(String message) {
        super(message);
    }
}
