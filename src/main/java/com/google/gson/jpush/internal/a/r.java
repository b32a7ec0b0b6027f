package com.google.gson.jpush.internal.a;

import java.io.IOException;
import java.lang.reflect.Field;

final class r extends t {

	final q f;
	final com.google.gson.jpush.k b;
	final Field c;
	final com.google.gson.jpush.a.a d;
	final boolean e;
	final com.google.gson.jpush.al<?> a;

	r(
			final q factory,
			final String name,
			final boolean serialized,
			final boolean deserialized,
			com.google.gson.jpush.k context,
			Field field,
			com.google.gson.jpush.a.a fieldType,
			boolean primitive) {
		super(name, serialized, deserialized);
		this.f = factory;
		this.b = context;
		this.c = field;
		this.d = fieldType;
		this.e = primitive;
		// an adapter named by the field's annotation takes precedence over the context's adapter
		Object adapter = field
				.getAnnotation(com.google.gson.jpush.annotations.b.class);
		if (adapter != null)
			adapter = g.a(
					factory.a_3,
					context, fieldType, (com.google.gson.jpush.annotations.b) adapter);
		if (adapter == null)
			adapter = context.a(fieldType);
		this.a = ((com.google.gson.jpush.al) adapter);
	}

	@Override
	final void a(com.google.gson.jpush.b.a reader,
			Object target)
			throws IOException, IllegalAccessException {
		Object value = this.a.a(reader);
		if ((value == null) && (this.e))
			return;
		this.c.set(target, value);
	}

	@Override
	final void a(com.google.gson.jpush.b.d writer,
			Object source)
			throws IOException, IllegalAccessException {
		Object value = this.c.get(source);
		y wrapper = new y(this.b, this.a,
				this.d.b());
		wrapper.a(writer, value);
	}

	@Override
	public final boolean a(Object value)
			throws IllegalAccessException {
		return this.h && this.c.get(value) != value;
	}

}
