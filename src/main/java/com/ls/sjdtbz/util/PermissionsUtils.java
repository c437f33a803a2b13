package com.ls.sjdtbz.util;

/**
 * 运行时权限
 */
public class PermissionsUtils {

	/** 权限申请结果 */
	public interface IPermissionsResult {
		/* 运行时权限通过 */
		void passPermissons();

		/* 运行时权限被禁止 */
		void forbitPermissons();
	}
}
