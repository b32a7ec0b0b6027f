/*
 * Builds reflection-based adapters for classes. It collects every field of the class and its
 * superclasses that is not excluded, binds each JSON name to an r entry, and wraps the ordered map
 * together with a constructor from a_3 in an s. Names come from the field's annotation c (a
 * primary name plus alternates) or otherwise from the naming policy b_3. Exclusion is decided
 * separately for each direction by c, and two fields claiming one name abort the build.
 */
package com.google.gson.jpush.internal.a;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class q
		implements com.google.gson.jpush.am {
	/**
	 * Separator placed between the declaring type and the clashing field in the duplicate-name
	 * message.
	 */
	private static final String z;

	// XOR-decodes the message string
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int pos = 0;
		if (length <= 1 || length > 0) {
			do {
				char[] buffer = chars;
				int keyIndex = pos;
				while (true) {
					char c = buffer[pos];
					int key = 0;
					switch (keyIndex % 5) {
						case 0:
							key = 37;
							break;
						case 1:
							key = 33;
							break;
						case 2:
							key = 54;
							break;
						case 3:
							key = 96;
							break;
						default:
							key = 53;
							break;
					}
					buffer[pos] = (char) (key ^ c);
					pos = keyIndex + 1;
					keyIndex = pos;
					if (length != 0) {
						break;
					}
					buffer = chars;
				}
			} while (length > pos);
		}
		z = new String(chars).intern();
	}

	/**
	 * Package-visible because each r reads it to build adapters named by a field annotation.
	 */
	final com.google.gson.jpush.internal.f a_3;
	private final com.google.gson.jpush.j b_3;
	private final com.google.gson.jpush.internal.s c;

	public q(
			com.google.gson.jpush.internal.f constructorConstructor,
			com.google.gson.jpush.j fieldNamingPolicy,
			com.google.gson.jpush.internal.s excluder) {
		this.a_3 = constructorConstructor;
		this.b_3 = fieldNamingPolicy;
		this.c = excluder;
	}

	/**
	 * Returns the annotation's primary name followed by its alternates in order; for example,
	 * primary "id" with alternates {"uid"} gives ["id", "uid"]. Without the annotation, the list
	 * holds only the policy's name.
	 */
	private List<String> a(Field field) {
		Object namingPolicy = this.b_3;
		com.google.gson.jpush.annotations.c serializedName = (com.google.gson.jpush.annotations.c) field
				.getAnnotation(com.google.gson.jpush.annotations.c.class);
		List names = new LinkedList();
		if (serializedName == null) {
			String name = ((com.google.gson.jpush.j) namingPolicy).a(field);
			names.add(name);
		} else {
			names.add(serializedName.a());
			String[] alternates = serializedName.b();
			int _length = alternates.length;
			int _index = 0;
			while (_index < _length) {
				names.add(alternates[_index]);
				_index += 1;
			}
		}

		return names;
	}

	private Map<String, t> a(
			com.google.gson.jpush.k context, com.google.gson.jpush.a.a<?> type,
			Class<?> raw) {
		Map<String, t> badLible;
		if (raw.isInterface()) {
			// Interfaces declare no instance fields to bind, so they get an empty map.
			return badLible = new LinkedHashMap();
		}
		else {
			badLible = new LinkedHashMap<String, t>();
		}
		// Captured once, so a clash found in a superclass is still reported against the requested
		// type.
		Type declaredType = type.b();
		// The map keeps insertion order, so subclass fields come before inherited ones.
		while (raw != Object.class) {
			Field[] fields = raw.getDeclaredFields();
			int length = fields.length;
			for (int i = 0; i < length; i++) {
				Field field = fields[i];
				boolean serialize = a(field, true);
				boolean deserialize = a(field, false);
				// Fields excluded in both directions are skipped; the others are made accessible
				// so r can read and write them.
				if (serialize || deserialize) {
					field.setAccessible(true);
					Type fieldType = com.google.gson.jpush.internal.b.a(type.b(), raw, field.getGenericType());
					List<String> fieldNames = a(field);
					t previous = null;
					for (int index = 0; index < fieldNames.size(); index++) {
						String name = fieldNames.get(index);
						// only the primary name is used when serializing
						if (index != 0) {
							serialize = false;
						}
						com.google.gson.jpush.a.a fieldToken = com.google.gson.jpush.a.a.a(fieldType);
						boolean primitive = com.google.gson.jpush.internal.af.a((Type) fieldToken.a());
						r boundField = new r(
							this, name, serialize, deserialize, context, field, fieldToken, primitive
						);
						t replaced = (t)badLible.put(name, boundField);
						// Keeps the first entry that any of this field's names displaced,
						// including a clash between the field's own primary and alternate names.
						previous = previous != null ? previous : replaced;
					}
					if (previous != null) {
						throw new IllegalArgumentException(
							(new StringBuilder())
								.append(declaredType)
								.append(z)
								.append(previous.g)
								.toString()
						);
					}
				}
			}
			// Resolves the generic superclass against the current type, so inherited fields see
			// concrete type arguments.
			type = com.google.gson.jpush.a.a.a(com.google.gson.jpush.internal.b.a(type.b(), raw, raw.getGenericSuperclass()));
			raw = type.a();
		}
		return badLible;
	}

	/**
	 * A field is included for a direction only when neither its declared type nor the field itself
	 * is excluded for that direction.
	 */
	private boolean a(Field field, boolean serialize) {
		return (!this.c
				.a(field.getType(), serialize))
				&& (!this.c.a(field,
						serialize));
	}

	@Override
	public final <T> com.google.gson.jpush.al<T> a(com.google.gson.jpush.k context,
			com.google.gson.jpush.a.a<T> type) {
		Class rawType = type.a();
		com.google.gson.jpush.al<T> result;
		// Primitive classes such as int.class are not assignable to Object, so the factory returns
		// null for them.
		if (Object.class.isAssignableFrom(rawType)) {
			com.google.gson.jpush.internal.ae constructor = this.a_3.a(type);
			Map boundFields = a(context, type, rawType);
			s rst = new s(constructor, boundFields, (byte) 0);
			result = rst; 
		} else {
			result = null; 
		}
		return result;
	}

}
