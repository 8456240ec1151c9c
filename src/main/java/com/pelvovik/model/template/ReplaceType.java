/*
 * Kinds of replaceable template item; parcels store them by ordinal.
 */
package com.pelvovik.model.template;

/**
 * 可替换项的种类
 */
public enum ReplaceType {
    TypeScene, TypePip, TypeWater, TypeWord
}
