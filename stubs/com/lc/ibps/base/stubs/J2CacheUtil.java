package com.lc.ibps.base.stubs;

import org.springframework.stereotype.Component;

/**
 * 替身：平台缓存模块的 j2CacheUtil bean 不在本模块中，这里只提供 @DependsOn 所需的同名 bean。
 */
@Component("j2CacheUtil")
public class J2CacheUtil {

}
