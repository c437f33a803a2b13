/*
 * Empty marker item that LoadingViewBinder renders as a loading row.
 */
package com.ls.sjdtbz.util.entity;

public class LoadingBean {
}
