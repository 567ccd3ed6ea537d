/*
 * Declares an empty helper class with no fields or methods.
 */
package com.quavera.smartbusiness.helpers;

public class DbSqlHelper{
}
