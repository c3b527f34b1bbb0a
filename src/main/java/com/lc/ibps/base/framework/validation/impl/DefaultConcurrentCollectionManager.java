/*
 * In-memory IConcurrentCollectionManager registered as a Spring component. Each key gets its own
 * ConcurrentHashMap, created on the first request and returned to every later caller.
 */
package com.lc.ibps.base.framework.validation.impl;

import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * 基于内存的并发共享集合管理。
 */
@Component("defaultConcurrentCollectionManager")
public class DefaultConcurrentCollectionManager implements IConcurrentCollectionManager {

	private final Map<String, Map<String, Long>> maps = new ConcurrentHashMap<String, Map<String, Long>>();

	@Override
	public Map<String, Long> getMap(String key) {
		// computeIfAbsent creates the inner map atomically, so callers racing on a new key all
		// receive the same map. Nothing in this class removes a map once created.
		return maps.computeIfAbsent(key, k -> new ConcurrentHashMap<String, Long>());
	}
}
