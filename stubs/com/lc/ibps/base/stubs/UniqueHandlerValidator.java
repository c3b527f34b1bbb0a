package com.lc.ibps.base.stubs;

import org.springframework.stereotype.Component;

/**
 * 替身：平台唯一性处理模块的 uniqueHandlerValidator bean 不在本模块中，这里只提供 @DependsOn 所需的同名 bean。
 */
@Component("uniqueHandlerValidator")
public class UniqueHandlerValidator {

}
