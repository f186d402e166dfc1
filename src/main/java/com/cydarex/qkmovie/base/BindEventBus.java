package com.cydarex.qkmovie.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Target就是我们注解的作用域
 * 定义注释
 *     ElementType.TYPE  接口、类、枚举、注解
 *     ElementType.FIELD 字段、枚举的常量
 *     ElementType.METHOD 方法
 *     ElementType.PARAMETER   方法参数
 *     ElementType.CONSTRUCTOR  构造函数
 *     ElementType.LOCAL_VARIABLE  本地变量
 *     ElementType.ANNOTATION_TYPE  另一个注释
 *     ElementType.PACKAGE  包
 *
 *生命周期（Retention）
 * RetentionPolicy.SOURCE 注解只保留在源文件，当Java文件编译成class文件的时候，注解被遗弃；被编译器忽略
 * RetentionPolicy.CLASS 注解被保留到class文件，但jvm加载class文件时候被遗弃，这是默认的生命周期 　　
 * RetentionPolicy.RUNTIME 注解不仅被保存到class文件中，jvm加载class文件之后，仍然存在；
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BindEventBus {
}
