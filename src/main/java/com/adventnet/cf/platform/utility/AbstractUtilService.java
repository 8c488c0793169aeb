/*
 * Holds one registered set of five platform service implementations and hands them out through
 * static accessors. A caller fills a Builder with services, passes it to init, and init wraps them
 * in a new instance stored in a shared static field. Each accessor reads that field through get(),
 * so init must run before any accessor. A later init swaps in a whole new set at once.
 */
package com.adventnet.cf.platform.utility;

/**
 * Central static accessor for all application services.
 *
 * Initialise once at startup:
 *
 * <pre>
 * AbstractUtilService.init(
 * 	new AbstractUtilService.Builder().platformConfig(appConfigService)
 * 			.cloudConfigService(cloudConfigService).databaseService(databaseService)
 * 			.userConfigService(userConfigService).applogService(applogService));
 * </pre>
 *
 * Then access from any collector:
 *
 * <pre>
 * 	AbstractUtilService.db().getCFAuthObject(authId)
 * 	AbstractUtilService.cloudConfig().getCloudErrorCodes(cloudType);
 * 	AbstractUtilService.config().getAppName();
 * 	AbstractUtilService.userConfig().isLicenseExceeded();
 * 	AbstractUtilService.applogConfig().insertDataToZLogs("logType", record);
 * </pre>
 */
public class AbstractUtilService {

	/**
	 * volatile so that a thread using the accessors sees the instance that init published from
	 * another thread.
	 */
	private static volatile AbstractUtilService instance;

	/**
	 * Registers all service implementations; replaces any previous registration.
	 */
	public static void init(Builder builder) {
		instance = new AbstractUtilService(builder);
	}

	/**
	 * Throws IllegalStateException if init has not run, instead of letting a caller dereference a
	 * null holder.
	 */
	private static AbstractUtilService get() {
		if (instance == null) {
			throw new IllegalStateException("AbstractUtilService not initialized");
		}

		return instance;
	}

	// Builder
	public static class Builder {
		/**
		 * Any setter left uncalled keeps its field null, and the matching accessor then returns
		 * null rather than throwing.
		 */
		private IApplicationConfigService appConfigService;
		private ICloudConfigService cloudConfigService;
		private IDatabaseService databaseService;
		private IUserConfigService userConfigService;
		private IApplogConfigService applogService;

		public Builder platformConfig(IApplicationConfigService service) {
			this.appConfigService = service;
			return this;
		}

		public Builder cloudConfigService(ICloudConfigService service) {
			this.cloudConfigService = service;
			return this;
		}

		public Builder databaseService(IDatabaseService service) {
			this.databaseService = service;
			return this;
		}

		public Builder userConfigService(IUserConfigService service) {
			this.userConfigService = service;
			return this;
		}

		public Builder applogService(IApplogConfigService service) {
			this.applogService = service;
			return this;
		}
	}

	/**
	 * Copies the builder's references at construction, so later setter calls on the same Builder
	 * do not change a registered instance unless init is called again.
	 */
	private AbstractUtilService(Builder b) {
		this.appConfigService = b.appConfigService;
		this.cloudConfigService = b.cloudConfigService;
		this.databaseService = b.databaseService;
		this.userConfigService = b.userConfigService;
		this.applogService = b.applogService;
	}

	private final IApplicationConfigService appConfigService;
	private final ICloudConfigService cloudConfigService;
	private final IDatabaseService databaseService;
	private final IUserConfigService userConfigService;
	private final IApplogConfigService applogService;

	/**
	 * Each accessor reads the current instance on every call, so after a second init it returns
	 * the new service.
	 */
	public static IApplicationConfigService config() {
		return get().appConfigService;
	}

	public static ICloudConfigService cloudConfig() {
		return get().cloudConfigService;
	}

	public static IDatabaseService db() {
		return get().databaseService;
	}

	public static IUserConfigService userConfig() {
		return get().userConfigService;
	}

	public static IApplogConfigService applogConfig() {
		return get().applogService;
	}

}
