// Stand-in for the Bukkit API (org.bukkit.persistence.PersistentDataType); see README.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {

    PersistentDataType<Byte, Byte> BYTE = new PrimitivePersistentDataType<>(Byte.class);
    PersistentDataType<Long, Long> LONG = new PrimitivePersistentDataType<>(Long.class);
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);

    Class<P> getPrimitiveType();

    /**
     * Takes no adapter context, unlike Bukkit, whose toPrimitive and fromPrimitive also take a
     * PersistentDataAdapterContext.
     */
    P toPrimitive(C complex);

    C fromPrimitive(P primitive);

    class PrimitivePersistentDataType<P> implements PersistentDataType<P, P> {

        private final Class<P> primitiveType;

        PrimitivePersistentDataType(Class<P> primitiveType) {
            this.primitiveType = primitiveType;
        }

        public Class<P> getPrimitiveType() {
            return primitiveType;
        }

        public P toPrimitive(P complex) {
            return complex;
        }

        public P fromPrimitive(P primitive) {
            return primitive;
        }
    }
}
