package com.solledex.NambaSchool.DB;

/**
 * The database of the current request, per thread. Null means the main database
 * (MultiTenantDataSource falls back to it).
 */
public class TenantContext {

	private static final ThreadLocal<String> currentTenant = new ThreadLocal<>();

	public static void setCurrentTenant(String tenant) {
		currentTenant.set(tenant);
	}

	public static String getCurrentTenant() {
		return currentTenant.get();
	}

	public static void clear() {
		currentTenant.remove();
	}
}
