/*
 * Base for document elements: holds the element's attribute strings and text, and offers typed
 * attribute readers that fall back to a default. Subclasses implement writeTo to emit their
 * commands through EscPos. Attributes come from a plain map or from DOM attributes, and content is
 * trimmed on read unless the element says otherwise.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class EscPosNode {

	/**
	 * Starts empty, so every reader returns its default before any attributes are set.
	 */
	private Map<String, String> attributes = new HashMap<>();
	private String content;

	public Map<String, String> getAttributes() {
		return attributes;
	}

	/**
	 * Node attributes
	 * @param attributes map of attributes
	 * @return self
	 */
	public EscPosNode setAttributes(Map<String, String> attributes) {
		// Keeps the given map itself, so later changes to it show through; a null map makes every
		// attribute read throw.
		this.attributes = attributes;
		return this;
	}

	/**
	 * Node attributes
	 * @param attributesXml node map of XML attributes from node.getAttributes()
	 * @return self
	 */
	public EscPosNode setAttributes(NamedNodeMap attributesXml) {
		Map<String, String> attributes = EscPosNode.getAttributes(attributesXml);
		// A null DOM map leaves the current attributes in place.
		if (attributes != null)
			setAttributes(attributes);
		return this;
	}

	/**
	 * Node content text
	 * @return node text content
	 */
	public String getContent() {
		// trim is read as an attribute, so trim="false" keeps leading and trailing whitespace and
		// newlines.
		boolean trim = getBoolAttribute("trim", true);
		if(trim) {
			return this.content != null ? this.content.trim() : null;
		} else {
			return this.content;
		}
	}

	/**
	 * Node text content
	 * @param content text
	 * @return self
	 */
	public EscPosNode setContent(String content) { this.content = content; return this; }

	@Override
	public String toString() {
		return "EscPosNode{" +
				"type=" + this.getClass().getSimpleName() +
				", attributes='" + attributes + '\'' +
				", content=" + content +
				'}';
	}

	public String getStringAttribute(String key, String defaultValue) {
		String v = attributes.get(key);
		return v != null ? v : defaultValue;
	}

	public Boolean getBoolAttribute(String key, Boolean defaultValue) {
		String v = attributes.get(key);
		if(v==null) return defaultValue;
		try {
			// Boolean.valueOf is true only for "true" in any letter case and never throws, so
			// "yes" or "1" give false, not the default.
			return Boolean.valueOf(v);
		} catch (Exception e) {}
		return defaultValue;
	}

	public Integer getIntAttribute(String key, Integer defaultValue) {
		String v = attributes.get(key);
		if(v==null) return defaultValue;
		try {
			// parseInt rejects surrounding spaces and decimals, so " 3" or "3.0" give the default.
			return Integer.parseInt(v);
		} catch (Exception e) {}
		return defaultValue;
	}

	public Float getFloatAttribute(String key, Float defaultValue) {
		String v = attributes.get(key);
		if(v==null) return defaultValue;
		try {
			return Float.parseFloat(v);
		} catch (Exception e) {}
		return defaultValue;
	}

	public Double getDoubleAttribute(String key, Double defaultValue) {
		String v = attributes.get(key);
		if(v==null) return defaultValue;
		try {
			return Double.parseDouble(v);
		} catch (Exception e) {}
		return defaultValue;
	}

	public EscPos.Justification getJustificationAttribute() {
		String justificationXml = getStringAttribute("justification", "left");
		// Case-sensitive: "Center" gives left justification.
		switch (justificationXml) {
			case "left": return EscPos.Justification.Left_Default;
			case "center": return EscPos.Justification.Center;
			case "right": return EscPos.Justification.Right;
			default: return EscPos.Justification.Left_Default;
		}
	}

	public static Map<String, String> getAttributes(NamedNodeMap attributesXml) {
		if(attributesXml==null) return null;
		Map<String, String> attributes = new HashMap<>();
		for(int i=0; i < attributesXml.getLength(); i++) {
			Node attr = attributesXml.item(i);
			// The key is the node name, so a namespace-prefixed attribute keeps its prefix in the
			// key.
			attributes.put(attr.getNodeName(), attr.getNodeValue());
		}
		return attributes;
	}

	/**
	 * Each subclass turns its attributes and content into printer commands here, as CutNode does
	 * with a cut.
	 */
	abstract public void writeTo(EscPos escPos) throws IOException;
}
