package com.lc.ibps.base.db.util;

import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * <pre>
 *     多租户 Sql 脚本工具。
 * </pre>
 *
 */
public class TenantSqlScriptUtil {

    /**
     * 拼接 schema 前缀</br>
     *
     * 拼接原则：</br>
     * 需要解析多租户 SQL 的 SQL 语法：
     *
     * <pre>
     *     SELECT statements
     *     INSERT statements
     *     UPDATE statements
     *     DELETE statements
     *     JOIN statements
     * </pre>
     *
     * <b>注意：</b> <font color="red">限用于低频率 API 调用（不建议在 Interceptor 中使用，只建议在写操作中使用）</font>
     *
     * @param beforeSql
     *            原始 Sql
     * @param schemaName
     *            需要加的 Schema 前缀名
     * @return 加上 Schema 前缀后的 Sql
     */
    public static String formatSchemaForDML(String beforeSql, String schemaName) {
        // A null or blank schema returns the SQL exactly as given.
        if (StringUtil.isBlank(schemaName)) {
            return beforeSql;
        }

        // afterReplaceText -> %s contentModel.$1
        String afterReplaceText = StringUtil.build("%s ", schemaName, ".$1");
        // \b before FROM and UPDATE stops matches inside longer words ending in those letters. The
        // lookbehind leaves UPDATE untouched after KEY or DO, as in ON DUPLICATE KEY UPDATE or DO
        // UPDATE, so the column list is not prefixed. Java only accepts a bounded lookbehind,
        // hence at most nine whitespace characters.
        String afterSql = beforeSql
                .replaceAll("(?i)\\bFROM\\s+([\\w])", String.format(afterReplaceText, "FROM"))
                .replaceAll("(?i)INSERT\\s+INTO\\s+([\\w])", String.format(afterReplaceText, "INSERT INTO"))
                .replaceAll("(?i)(?<!(?:KEY|DO)\\s{1,9})\\bUPDATE\\s+([\\w])", String.format(afterReplaceText, "UPDATE"))
                .replaceAll("(?i)INNER\\s+JOIN\\s+([\\w])", String.format(afterReplaceText, "INNER JOIN"))
                .replaceAll("(?i)LEFT\\s+JOIN\\s+([\\w])", String.format(afterReplaceText, "LEFT JOIN"))
                .replaceAll("(?i)RIGHT\\s+JOIN\\s+([\\w])", String.format(afterReplaceText, "RIGHT JOIN"))
                .replaceAll("(?i)FULL\\s+OUTER\\s+JOIN\\s+([\\w])", String.format(afterReplaceText, "FULL OUTER JOIN"))
                .replaceAll(String.format("%s.\\(", schemaName), "("); //去掉多余的 schema(

        return afterSql;
    }


    /**
     * 拼接 schema 前缀</br>
     *
     * 拼接原则：</br>
     * 需要解析多租户 SQL 的 SQL 语法：
     *
     * <pre>
     *     SELECT statements
     *     INSERT statements
     *     DELETE statements
     *     JOIN statements
     * </pre>
     *
     * <b>注意：</b> 另加如下 SQL 的处理，只能用于 DDL 语句。
     *
     * <pre>
     *     CREATE TABLE statements
     *     ALTER TABLE statements
     *     DROP TABLE statements
     *     CREATE INDEX statements
     *     CREATE VIEW statements
     * </pre>
     *
     * <b>注意：</b> <font color="red">限用于低频率 API 调用（不建议在 Interceptor 中使用，只建议在写操作中使用）</font>
     *
     * @param beforeSql
     *            原始 Sql
     * @param schemaName
     *            需要加的 Schema 前缀名
     * @return 加上 Schema 前缀后的 Sql
     */
    public static String formatSchemaForDDL(String beforeSql, String schemaName) {
        if (StringUtil.isBlank(schemaName)) {
            return beforeSql;
        }

        // afterReplaceText -> %s contentModel.$1
        String afterReplaceText = StringUtil.build("%s ", schemaName, ".$1");
        // afterConditionReplaceText -> %s IF NOT EXISTS contentModel.$2
        String afterConditionReplaceText = StringUtil.build("%s $1", schemaName, ".$2");
        // replaceIndexFormatText -> CREATE UNIQUE INDEX $1 ON contentModel.$2
        String replaceIndexFormatText = "CREATE %sINDEX $1 ON %s.$2";
        // The {{schemaName}} placeholder is filled in before the prefix rules run. The optional IF
        // NOT EXISTS or IF EXISTS clause is kept as $1 and is empty when absent, so CREATE TABLE t
        // becomes CREATE TABLE s.t. CREATE UNIQUE INDEX needs its own rule because the plain rule
        // requires INDEX right after CREATE. Both index rules turn CREATE INDEX idx on t(c) into
        // CREATE INDEX idx ON s.t(c). The VIEW rule prefixes any name that follows VIEW.
        String afterSql = beforeSql
                .replaceAll("\\{\\{schemaName\\}\\}", schemaName)
                .replaceAll("(?i)\\bFROM\\s+([\\w])", String.format(afterReplaceText, "FROM"))
                .replaceAll("(?i)INSERT\\s+INTO\\s+([\\w])", String.format(afterReplaceText, "INSERT INTO"))
                .replaceAll("(?i)CREATE\\s+TABLE\\s+(IF\\s+NOT\\s+EXISTS\\s+)?([\\w])", String.format(afterConditionReplaceText, "CREATE TABLE"))
                .replaceAll("(?i)ALTER\\s+TABLE\\s+([\\w])", String.format(afterReplaceText, "ALTER TABLE"))
                .replaceAll("(?i)DROP\\s+TABLE\\s+(IF\\s+EXISTS\\s+)?([\\w])", String.format(afterConditionReplaceText, "DROP TABLE"))
                .replaceAll("(?i)CREATE\\s+INDEX\\s(.+)\\s+on\\s+([\\w])", String.format(replaceIndexFormatText, "", schemaName))
                .replaceAll("(?i)CREATE\\s+UNIQUE\\s+INDEX\\s(.+)\\s+on\\s+([\\w])", String.format(replaceIndexFormatText, "UNIQUE ", schemaName))
                .replaceAll("(?i)\\bVIEW\\s+([\\w])", String.format(afterReplaceText, "VIEW"))
                .replaceAll("(?i)INNER\\s+JOIN\\s+([\\w])", String.format(afterReplaceText, "INNER JOIN"))
                .replaceAll("(?i)LEFT\\s+JOIN\\s+([\\w])", String.format(afterReplaceText, "LEFT JOIN"))
                .replaceAll("(?i)RIGHT\\s+JOIN\\s+([\\w])", String.format(afterReplaceText, "RIGHT JOIN"))
                .replaceAll("(?i)FULL\\s+OUTER\\s+JOIN\\s+([\\w])", String.format(afterReplaceText, "FULL OUTER JOIN"));

        return afterSql;
    }

    
    /**
     * 拼接 schema 前缀</br>
     *
     * 拼接原则：</br>
     * 需要解析多租户 SQL 的 SQL 语法：
     *
     * <pre>
     *     SELECT statements
     *     INSERT statements
     *     UPDATE statements
     *     DELETE statements
     *     JOIN statements
     * </pre>
     *
     * <b>注意：</b> 另<b>加如下 SQL 的处理，能用于 DDL、DQL、DML 语句</b>。
     *
     * <pre>
     *     CREATE TABLE statements
     *     ALTER TABLE statements
     *     DROP TABLE statements
     *     CREATE INDEX statements
     *     DROP INDEX statements
     *     CREATE VIEW statements
     * </pre>
     *
     * <b>注意：</b> <font color="red">限用于低频率 API 调用（不建议在 Interceptor 中使用，只建议在写操作中使用）</font>
     *
     * @param beforeSql
     *            原始 Sql
     * @param schemaName
     *            需要加的 Schema 前缀名
     * @return 加上 Schema 前缀后的 Sql
     */
    public static String formatSchema(String beforeSql, String schemaName) {
        if (StringUtil.isBlank(schemaName)) {
            return beforeSql;
        }

        // afterReplaceText -> %s contentModel.$1
        String afterReplaceText = StringUtil.build("%s ", schemaName, ".$1");
        // afterConditionReplaceText -> %s IF NOT EXISTS contentModel.$2
        String afterConditionReplaceText = StringUtil.build("%s $1", schemaName, ".$2");
        // replaceIndexFormatText -> CREATE UNIQUE INDEX $1 ON contentModel.$2
        String replaceIndexFormatText = "CREATE %sINDEX $1 ON %s.$2";
        // replaceDropIndexFormatText -> DROP INDEX $1 ON contentModel.$2
        String replaceDropIndexFormatText = "DROP %sINDEX $1 ON %s.$2";
        
        // This covers the DML and DDL rules together plus DROP INDEX ... ON. A DROP INDEX without
        // an ON clause is left unchanged. The rules run in this order over the whole string, and
        // each one sees the output of the one before.
        String afterSql = beforeSql
        		.replaceAll("\\{\\{schemaName\\}\\}", schemaName)
        		.replaceAll("(?i)\\bFROM\\s+([\\w])", String.format(afterReplaceText, "FROM"))
        		.replaceAll("(?i)INSERT\\s+INTO\\s+([\\w])", String.format(afterReplaceText, "INSERT INTO"))
        		.replaceAll("(?i)(?<!(?:KEY|DO)\\s{1,9})\\bUPDATE\\s+([\\w])", String.format(afterReplaceText, "UPDATE"))
        		.replaceAll("(?i)CREATE\\s+TABLE\\s+(IF\\s+NOT\\s+EXISTS\\s+)?([\\w])", String.format(afterConditionReplaceText, "CREATE TABLE"))
        		.replaceAll("(?i)ALTER\\s+TABLE\\s+([\\w])", String.format(afterReplaceText, "ALTER TABLE"))
        		.replaceAll("(?i)DROP\\s+TABLE\\s+(IF\\s+EXISTS\\s+)?([\\w])", String.format(afterConditionReplaceText, "DROP TABLE"))
        		.replaceAll("(?i)CREATE\\s+INDEX\\s(.+)\\s+on\\s+([\\w])", String.format(replaceIndexFormatText, "", schemaName))
        		.replaceAll("(?i)DROP\\s+INDEX\\s(.+)\\s+on\\s+([\\w])", String.format(replaceDropIndexFormatText, "", schemaName))
        		.replaceAll("(?i)CREATE\\s+UNIQUE\\s+INDEX\\s(.+)\\s+on\\s+([\\w])", String.format(replaceIndexFormatText, "UNIQUE ", schemaName))
        		.replaceAll("(?i)\\bVIEW\\s+([\\w])", String.format(afterReplaceText, "VIEW"))
        		.replaceAll("(?i)INNER\\s+JOIN\\s+([\\w])", String.format(afterReplaceText, "INNER JOIN"))
        		.replaceAll("(?i)LEFT\\s+JOIN\\s+([\\w])", String.format(afterReplaceText, "LEFT JOIN"))
        		.replaceAll("(?i)RIGHT\\s+JOIN\\s+([\\w])", String.format(afterReplaceText, "RIGHT JOIN"))
        		.replaceAll("(?i)FULL\\s+OUTER\\s+JOIN\\s+([\\w])", String.format(afterReplaceText, "FULL OUTER JOIN"));

        return afterSql;
    }
}
