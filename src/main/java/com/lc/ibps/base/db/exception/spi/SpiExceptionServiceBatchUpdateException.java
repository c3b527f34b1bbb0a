/*
 * Turns a java.sql.BatchUpdateException into a readable message, or into a pair of state code and
 * message, by branching on the driver error code. Code 1146 builds a localized message around the
 * first quoted identifier found in the exception text. Code 17081 gives a fixed localized message,
 * and any other code falls back to the exception's own message. Localized text is looked up
 * through I18nUtil under keys of the form "state.<code>" taken from StateEnum. The Exception and
 * Throwable overloads run the same steps, and the state-returning pair also chooses a status
 * number.
 */
package com.lc.ibps.base.db.exception.spi;

import cn.hutool.core.util.ReUtil;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;
import com.lc.ibps.base.core.util.I18nUtil;

import java.sql.BatchUpdateException;

import org.springframework.data.util.Pair;

/**
 * BatchUpdateException 的异常处理
 */
public class SpiExceptionServiceBatchUpdateException extends AbstractSpiExceptionService {

    @Override
    public String getClassName() {
        // Names the only type the analysis methods can accept, since each of them casts its
        // argument to BatchUpdateException.
        return BatchUpdateException.class.getName();
    }

    /**
     * 处理批量更新异常，解析数据表不存在等错误
     */
    @Override
    public String doAnalysis(Exception exception) {
        StringBuilder message = new StringBuilder();
        // Throws ClassCastException for any other exception type, so callers must pass only the
        // class named by getClassName.
        BatchUpdateException cause = (BatchUpdateException) exception;
        int errCode = cause.getErrorCode();
        String error = cause.getMessage();
        if (errCode == 1146) {
            // Group 0 is the whole match, quotes included: for the text "Table 'db.t_user' doesn't
            // exist" the result is 'db.t_user'. If nothing matches, ReUtil returns null and
            // StringBuilder appends the word null.
            String tableName = ReUtil.get("'[a-zA-Z\\_]{1}[a-zA-Z\\d\\_\\.]*'", error, 0);
            // The text is the table prefix, then the quoted name, then the exist suffix, so
            // translations for both keys must read correctly in that order.
            message
                    .append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_DATABASE_TABLE.getCode()))
                    .append(tableName)
                    .append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_EXCEPTION_EXIST.getCode()));
        } else if (17081 == errCode) {
            message.append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_ORACLE_17081.getCode()));
        } else {
            message.append(exception.getMessage());
        }
        return message.toString();
    }


    /**
     * 处理批量更新异常，解析数据表不存在等错误
     */
    @Override
    public String doAnalysis(Throwable throwable) {
        // Repeats the Exception overload step for step, so a change to one branch needs the same
        // change here.
        StringBuilder message = new StringBuilder();
        BatchUpdateException cause = (BatchUpdateException) throwable;
        int errCode = cause.getErrorCode();
        String error = cause.getMessage();
        if (errCode == 1146) {
            String tableName = ReUtil.get("'[a-zA-Z\\_]{1}[a-zA-Z\\d\\_\\.]*'", error, 0);
            message
                    .append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_DATABASE_TABLE.getCode()))
                    .append(tableName)
                    .append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_EXCEPTION_EXIST.getCode()));
        } else if (17081 == errCode) {
            message.append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_ORACLE_17081.getCode()));
        } else {
            message.append(throwable.getMessage());
        }
        return message.toString();
    }

    /**
     * 处理批量更新异常，解析数据表不存在等错误，并返回状态码
     */
    @Override
    public Pair<Integer, String> doAnalysisWithState(Exception exception) {
        StringBuilder message = new StringBuilder();
        BatchUpdateException cause = (BatchUpdateException) exception;
        // 500 survives only on the 17081 branch; code 1146 and every other code overwrite it
        // below.
        int state = 500;
        int errCode = cause.getErrorCode();
        String error = cause.getMessage();
        if (errCode == 1146) {
            String tableName = ReUtil.get("'[a-zA-Z\\_]{1}[a-zA-Z\\d\\_\\.]*'", error, 0);
            // The returned state is the same StateEnum code whose message key opens the text.
            state = StateEnum.EXCEPTION_SPI_DATABASE_TABLE.getCode();
            message
                    .append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_DATABASE_TABLE.getCode()))
                    .append(tableName)
                    .append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_EXCEPTION_EXIST.getCode()));
        } else if (17081 == errCode) {
            message.append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_ORACLE_17081.getCode()));
        } else {
            message.append(exception.getMessage());
            // Every code other than 1146 and 17081 is reported under the MyBatis state with the
            // raw exception message.
            state = StateEnum.EXCEPTION_SPI_MYBATIS.getCode();
        }
        return Pair.of(state, message.toString());
    }

    /**
     * 处理批量更新异常，解析数据表不存在等错误，并返回状态码
     */
    @Override
    public Pair<Integer, String> doAnalysisWithState(Throwable throwable) {
        StringBuilder message = new StringBuilder();
        BatchUpdateException cause = (BatchUpdateException) throwable;
        // Same defaulting as the Exception overload: 500 stays only for code 17081.
        int state = 500;
        int errCode = cause.getErrorCode();
        String error = cause.getMessage();
        if (errCode == 1146) {
            String tableName = ReUtil.get("'[a-zA-Z\\_]{1}[a-zA-Z\\d\\_\\.]*'", error, 0);
            state = StateEnum.EXCEPTION_SPI_DATABASE_TABLE.getCode();
            message
                    .append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_DATABASE_TABLE.getCode()))
                    .append(tableName)
                    .append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_EXCEPTION_EXIST.getCode()));
        } else if (17081 == errCode) {
            message.append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_ORACLE_17081.getCode()));
        } else {
            message.append(throwable.getMessage());
            state = StateEnum.EXCEPTION_SPI_MYBATIS.getCode();
        }
        return Pair.of(state, message.toString());
    }
}
