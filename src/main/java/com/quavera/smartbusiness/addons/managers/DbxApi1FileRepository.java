/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.quavera.smartbusiness.addons.managers;

class DbxApi1FileRepository {}
