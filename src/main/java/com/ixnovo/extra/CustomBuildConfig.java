package com.ixnovo.extra;

/**
 * Build environment settings.
 */
public class CustomBuildConfig {
	
	/**
	 * ENV is fixed when compiling, so checks against it cannot change at runtime.
	 */
	public enum ENVIRONMENT {
		PRODUCTION, STAGING, DEVELOPMENT
	}
	
	/**
	 * The environment this build targets.
	 */
	public static final ENVIRONMENT ENV = ENVIRONMENT.PRODUCTION;
}
