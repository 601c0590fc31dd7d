package com.taobao.commons.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 对注解的目标指定其值不能为空 ( strict & non-lax ) <br>
 * 
 * 注::<br>
 * 1.默认建议作用在以下item <br>
 *     String,  Collection, Array, Map, Number, com.google.common.base.Optional <br>
 * 2.当元素为 String 可配合 javax.validation.constraints.NotBlank实现非空和非空白
 * 
 * principle And Recommend::<br>
 *  
 *  when an element is marked with this annotation , we must write an unit test to test the element when it's accessed is null
 */
@Documented
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD, ElementType.TYPE, ElementType.LOCAL_VARIABLE})
@Retention(RetentionPolicy.CLASS)
public @interface NotEmpty {

	//value blank nor null nor empty
	//if mark @Nullable not should mark as @Notempty
}
