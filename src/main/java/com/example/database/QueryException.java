/*
 * Checked exception that AppDatabase's helpers throw when a write or query yields no result; its
 * package-private constructor lets only this package create it.
 */
package com.example.database;

public class QueryException extends Exception {

    QueryException(String msg) {
        super(msg);
    }
}
