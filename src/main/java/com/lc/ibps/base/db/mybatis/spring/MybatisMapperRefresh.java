/*
 * Watches MyBatis mapper XML files and re-parses any file whose modification time changes,
 * replacing that namespace's statements, result maps and SQL fragments in the shared
 * Configuration. The constructor resolves the location patterns once to record each file's
 * last-modified time. Only when enabled, it then starts a daemon thread that runs run(). run waits
 * delaySeconds, then every sleepSeconds resolves the patterns again and calls refresh for each
 * file whose time differs from the recorded one. refresh reads the namespace, clears that
 * namespace's entries and loaded-resource marks under the Configuration's lock, and parses the
 * file again.
 */
package com.lc.ibps.base.db.mybatis.spring;

import cn.hutool.core.util.ReflectUtil;

import com.lc.ibps.base.core.util.string.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.builder.xml.XMLMapperEntityResolver;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.parsing.XPathParser;
import org.apache.ibatis.session.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * 映射文件热加载：启用时，延迟 delaySeconds 秒后由守护线程每 sleepSeconds 秒检查一次映射文件，
 * 文件有修改时用其中的语句、结果映射和 SQL 片段替换 Configuration 中同一命名空间的旧内容。
 */
public class MybatisMapperRefresh implements Runnable {
	private final static Logger logger = LoggerFactory.getLogger(MybatisMapperRefresh.class);

	private final String[] mapperLocations;
	private final Configuration configuration;
	private final int delaySeconds;
	private final int sleepSeconds;
	/**
	 * Maps resource description to last-modified time. The constructor fills it before the thread
	 * starts; after that only the refresh thread writes to it.
	 */
	private final Map<String, Long> fileChangeMap = new HashMap<String, Long>();

	public MybatisMapperRefresh(String[] mapperLocations, Configuration configuration, int delaySeconds, int sleepSeconds, boolean enabled) {
		this.mapperLocations = mapperLocations;
		this.configuration = configuration;
		this.delaySeconds = delaySeconds;
		this.sleepSeconds = sleepSeconds;
		if (enabled) {
			// Recording times before the thread starts means files left untouched since startup
			// are not reloaded on the first pass.
			for (Resource resource : getResources()) {
				fileChangeMap.put(resource.getDescription(), lastModified(resource));
			}
			Thread thread = new Thread(this, "mybatis-mapper-refresh");
			thread.setDaemon(true);
			thread.start();
		}
	}

	@Override
	public void run() {
		try {
			// Multiplying by 1000L does the arithmetic in long, so a large seconds value cannot
			// overflow int.
			Thread.sleep(delaySeconds * 1000L);
			while (true) {
				for (Resource resource : getResources()) {
					Long modified = lastModified(resource);
					// put returns the previous time, or null for a file first seen after startup.
					// Either a changed time or a new file therefore triggers refresh. The new time
					// is stored before refresh runs, so a failed reload is retried only after the
					// file changes again.
					if (!modified.equals(fileChangeMap.put(resource.getDescription(), modified))) {
						refresh(resource);
					}
				}
				Thread.sleep(sleepSeconds * 1000L);
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag and lets the thread end, which stops watching for good.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Resolves every location pattern and keys the results by description, so a file matched by
	 * two patterns appears once. A pattern that cannot be read is logged and skipped rather than
	 * ending the scan.
	 */
	private Resource[] getResources() {
		PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
		Map<String, Resource> resources = new HashMap<String, Resource>();
		for (String location : mapperLocations) {
			try {
				for (Resource resource : resolver.getResources(location.trim())) {
					resources.put(resource.getDescription(), resource);
				}
			} catch (IOException e) {
				logger.warn("Mapper location '{}' can not be read.", location, e);
			}
		}
		return resources.values().toArray(new Resource[0]);
	}

	private Long lastModified(Resource resource) {
		try {
			return resource.lastModified();
		} catch (IOException e) {
			// 0 stands for an unreadable time. A file that becomes unreadable therefore counts as
			// changed once, and again when it becomes readable.
			return 0L;
		}
	}

	/**
	 * 移除映射文件命名空间的旧内容后重新解析
	 */
	@SuppressWarnings("unchecked")
	private void refresh(Resource resource) {
		try {
			String namespace;
			// This first read only takes the namespace attribute of the root mapper element; the
			// stream is opened a second time below for the full parse.
			try (InputStream inputStream = resource.getInputStream()) {
				namespace = new XPathParser(inputStream, true, configuration.getVariables(), new XMLMapperEntityResolver())
						.evalNode("/mapper").getStringAttribute("namespace");
			}
			// The trailing dot keeps namespace "a.b" from matching ids such as "a.bc.list"; only
			// ids starting with "a.b." are removed.
			String prefix = StringUtil.build(namespace, ".");
			// Removal and re-parse happen as one block under the Configuration's monitor, so the
			// namespace is not left half-removed between the two steps for other code that locks
			// the same object.
			synchronized (configuration) {
				((Map<String, Object>) ReflectUtil.getFieldValue(configuration, "mappedStatements")).values()
						.removeIf(value -> value instanceof MappedStatement && ((MappedStatement) value).getId().startsWith(prefix));
				((Map<String, Object>) ReflectUtil.getFieldValue(configuration, "resultMaps")).values()
						.removeIf(value -> value instanceof ResultMap && ((ResultMap) value).getId().startsWith(prefix));
				// SQL fragments are keyed by full id, so they are matched on the key itself.
				configuration.getSqlFragments().keySet().removeIf(key -> key.startsWith(prefix));
				Set<String> loadedResources = (Set<String>) ReflectUtil.getFieldValue(configuration, "loadedResources");
				// MyBatis skips a resource or namespace it has recorded as loaded, so both marks
				// must be cleared or parse() would do nothing.
				loadedResources.remove(resource.toString());
				loadedResources.remove(StringUtil.build("namespace:", namespace));
				try (InputStream inputStream = resource.getInputStream()) {
					// Passes the Configuration's own fragment map so the re-parsed fragments land
					// back where other mappers' include references look them up.
					new XMLMapperBuilder(inputStream, configuration, resource.toString(), configuration.getSqlFragments()).parse();
				}
			}
			logger.info("Mapper '{}' of namespace '{}' reloaded.", resource.getDescription(), namespace);
		} catch (Exception e) {
			logger.error("Mapper '{}' reload failed.", resource.getDescription(), e);
		}
	}
}
