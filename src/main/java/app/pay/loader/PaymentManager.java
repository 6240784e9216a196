/*
 * Loads payment plugins by reflection and keeps them in static registries. resetRegistry must run
 * before initPlugins, because initPlugins adds to the plugins map and hooks list without creating
 * them. Each configured name is mapped to a class name through the pluginMap of PluginConfig. The
 * class is then built with no arguments, initialised with AppHost.payListener, and also registered
 * as a hook or lifecycle listener when it implements those interfaces.
 */
package app.pay.loader;

import app.config.ConfigStore;
import app.host.AppHost;
import app.plugin.ActivityDelegate;
import app.plugin.PluginConfig;
import adcore.plugin.PluginInterface;
import app.payment.PluginBase;
import sdk.plugin.PluginHook;
import app.util.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PaymentManager {
	// 全部注册过的支付插件列表
	public static Map<String, PluginBase> plugins;
	
	// 全部注册过的钩子函数插件列表
	public static ArrayList<PluginHook> hooks;
	
	public static PluginBase currentPlugin; // 当前使用的插件
	
	/**
	 * 是否已经初始化过插件
	 */
	public static Boolean initialized = false;

	/**
	 * 初始化支付对象
	 * 
	 * @param pluginNames
	 */
	static public void initPlugins(String[] pluginNames) {
		// A null list leaves initialized false, so a later call can still load; after one real
		// run, every call returns at once, even with other names.
		if(pluginNames == null || PaymentManager.initialized) return;
		PaymentManager.initialized = true;
		
		// 初始化全部启用的支付插件
		for(int i=0; i<pluginNames.length; i++) {
			String pluginName = pluginNames[i];
			String className = null;
			PluginBase plugin = null;
			
			// 读取对应的支付插件
			Map<String, String> map = PluginConfig.instance.configStore.pluginMap;
			if(map != null) className = map.get(pluginName);
			
			// Names missing from pluginMap, or an absent map, are skipped silently.
			if(className == null) continue;
			
			// 初始化支付插件
			Logger.info("开始初始化支付：" + className);
			try {
				Class<?> clazz = Class.forName(className);
	        	Constructor<?>[] constructors = clazz.getConstructors();
	        	
	        	try {
					// The first public constructor is called with no arguments; any reflection
					// failure leaves plugin null, and the name is skipped.
					plugin = (PluginBase)constructors[0].newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
					plugin = null;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					plugin = null;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					plugin = null;
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					plugin = null;
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				Logger.info("支付类不存在：" + className);
				plugin = null;
			}
			
			if(plugin != null) {
				// Keyed by class name, not by the configured name.
				PaymentManager.plugins.put(className, plugin); // 保存支付对象
				
				// 开始初始化支付插件
				plugin.onInit(AppHost.payListener);
				
				// 默认使用第一个注册过的支付插件
				if(PaymentManager.currentPlugin == null) {
					// E.g. names ["a","b"] where only "b" resolves make b current; later plugins
					// never replace it.
					PaymentManager.currentPlugin = plugin;
				}
				
				// 插件是钩子插件
				if(plugin instanceof PluginHook) {
					PaymentManager.hooks.add((PluginHook)plugin);
				}
			}
			
			// 保存生命周期接口
			if(plugin != null && plugin instanceof PluginInterface) {
				ActivityDelegate.getInstance().listeners.add((PluginInterface)plugin);
			}
		}
	}
	
	/**
	 * 重置注册表
	 */
	public static void resetRegistry() {
		PaymentManager.plugins = new HashMap<String, PluginBase>();
		PaymentManager.hooks = new ArrayList<PluginHook>();
	}
}
