/*
 * Checks the exception-analysis service that ServiceLoader finds for BatchUpdateException, which
 * turns batch errors into a readable message and a state code.
 */
package com.lc.ibps.base.db.exception.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;

import java.sql.BatchUpdateException;
import java.util.ServiceLoader;

import org.junit.jupiter.api.Test;
import org.springframework.data.util.Pair;

public class SpiExceptionServiceBatchUpdateExceptionTest {

	/**
	 * Returns the first loaded service whose getClassName equals the exception class's name, or
	 * null when none matches.
	 */
	private AbstractSpiExceptionService find(Class<?> exceptionClass) {
		for (AbstractSpiExceptionService service : ServiceLoader.load(AbstractSpiExceptionService.class)) {
			if (service.getClassName().equals(exceptionClass.getName())) {
				return service;
			}
		}
		return null;
	}

	@Test
	public void batchUpdateErrorsAnalysed() {
		AbstractSpiExceptionService service = find(BatchUpdateException.class);
		// Vendor code 1146 with a table-doesn't-exist message becomes a message naming the missing
		// table, with the database-table state code.
		BatchUpdateException noTable = new BatchUpdateException("Table 'test.t_user' doesn't exist", "42S02", 1146, new int[0]);
		assertEquals("数据表'test.t_user'不存在", service.doAnalysis(noTable));
		assertEquals(Pair.of(StateEnum.EXCEPTION_SPI_DATABASE_TABLE.getCode(), "数据表'test.t_user'不存在"), service.doAnalysisWithState((Throwable) noTable));

		// Vendor code 17081 maps to state 500 and a generic message asking the user to check the
		// batch data.
		BatchUpdateException oracle = new BatchUpdateException("ORA-17081", "72000", 17081, new int[0]);
		assertEquals(Pair.of(500, "批处理中出现错误，请检查数据"), service.doAnalysisWithState(oracle));

		// An unrecognised code falls back to the raw message and the MyBatis state code. The
		// Throwable casts select the other overload, so both entry points are covered.
		BatchUpdateException other = new BatchUpdateException("duplicate key", "23505", 0, new int[0]);
		assertEquals("duplicate key", service.doAnalysis((Throwable) other));
		assertEquals(Pair.of(StateEnum.EXCEPTION_SPI_MYBATIS.getCode(), "duplicate key"), service.doAnalysisWithState(other));
	}
}
