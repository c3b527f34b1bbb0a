package com.lc.ibps.api.base.query;

/**
 * 查询类型，编码前缀为值类型：S 字符串、L 长整型、N 整型、DB 双精度、BD 高精度、FT 浮点、SN 短整型、D 日期；
 * 后缀为比较方式：无后缀 等于、L 大于、LS 大于等于、G 小于等于、GT 小于、MV 多值、R 区间。
 */
public enum QueryOperation {

	S, SL, SLL, SLR, SMV, SLMV, SLLMV, SLRMV,
	L, LL, LLS, LG, LGT, LMV,
	N, NL, NLS, NG, NGT, NMV,
	DB, DBL, DBLS, DBG, DBGT, DBMV,
	BD, BDL, BDLS, BDG, BDGT, BDMV,
	FT, FTL, FTLS, FTG, FTGT, FTMV,
	SN, SNL, SNLS, SNG, SNGT, SNMV,
	D, DL, DLS, DG, DGT, DMV, DR;

	/**
	 * @return 查询类型编码
	 */
	public String operation() {
		// The code is the constant name itself, so renaming a constant changes its code.
		return name();
	}
}
