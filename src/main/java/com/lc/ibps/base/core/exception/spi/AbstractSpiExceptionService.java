/*
 * Base type for pluggable exception analysers. Each subclass names the exception class it handles
 * and turns an Exception or Throwable into a message, or into a pair of state code and message.
 */
package com.lc.ibps.base.core.exception.spi;

import org.springframework.data.util.Pair;

/**
 * 异常分析服务，由 ServiceLoader 按 META-INF/services 加载，按 {@link #getClassName()} 匹配异常类型。
 */
public abstract class AbstractSpiExceptionService {

	/**
	 * @return 所处理的异常类名
	 */
	public abstract String getClassName();

	public abstract String doAnalysis(Exception exception);

	public abstract String doAnalysis(Throwable throwable);

	public abstract Pair<Integer, String> doAnalysisWithState(Exception exception);

	public abstract Pair<Integer, String> doAnalysisWithState(Throwable throwable);
}
