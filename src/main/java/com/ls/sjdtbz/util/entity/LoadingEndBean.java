/*
 * Empty marker item that LoadingEndViewBinder renders as the list's end row.
 */
package com.ls.sjdtbz.util.entity;

public class LoadingEndBean {
}
