package com.baidu.carlife.protobuf;

import com.google.protobuf.e0_2;
import com.google.protobuf.f0_2;
import com.google.protobuf.i0_2;
import com.google.protobuf.j0_2;
import com.google.protobuf.l1_2;
import com.google.protobuf.l_2;
import com.google.protobuf.m1_2;
import com.google.protobuf.p_2;
import com.google.protobuf.s1_2;
import com.google.protobuf.y_2;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class CarlifeThemeStateProto {

    public interface CarlifeThemeStateOrBuilder extends m1_2 {
        @Override // com.google.protobuf.m1_2
        l1_2 getDefaultInstanceForType();

        int getThemeModes();

        boolean hasThemeModes();

        @Override // com.google.protobuf.m1_2
        boolean isInitialized();
    }

    private CarlifeThemeStateProto() {
    }

    public static void registerAllExtensions(y_2 registry) {
    }

    public static final class CarlifeThemeState extends j0_2 implements CarlifeThemeStateOrBuilder {
        private static final CarlifeThemeState DEFAULT_INSTANCE;
        private static volatile s1_2 PARSER = null;
        public static final int THEMEMODES_FIELD_NUMBER = 1;
        private int bitField0_;
        private byte memoizedIsInitialized = 2;
        private int themeModes_;

        static {
            CarlifeThemeState carlifeThemeState = new CarlifeThemeState();
            DEFAULT_INSTANCE = carlifeThemeState;
            j0_2.registerDefaultInstance(CarlifeThemeState.class, carlifeThemeState);
        }

        private CarlifeThemeState() {
        }

        public boolean hasThemeModes() {
            return (this.bitField0_ & 1) != 0;
        }

        @Override // com.baidu.carlife.protobuf.CarlifeThemeStateProto.CarlifeThemeStateOrBuilder
        public int getThemeModes() {
            return this.themeModes_;
        }

        private void setThemeModes(int value) {
            this.bitField0_ |= 1;
            this.themeModes_ = value;
        }

        private void clearThemeModes() {
            this.bitField0_ &= -2;
            this.themeModes_ = 0;
        }

        public static CarlifeThemeState getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override // com.google.protobuf.j0_2
        public final Object dynamicMethod(i0_2 method, Object arg0, Object arg1) {
            switch (method.ordinal()) {
                case 0:
                    return Byte.valueOf(this.memoizedIsInitialized);
                case 1:
                    this.memoizedIsInitialized = (byte) (arg0 == null ? 0 : 1);
                    return null;
                case 2:
                    return j0_2.newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0001\u0000\u0001\u0001\u0001\u0001\u0000\u0000\u0001\u0001\u1504\u0000", new Object[]{"bitField0_", "themeModes_"});
                case 3:
                    return new CarlifeThemeState();
                case 4:
                    return new Builder();
                case 5:
                    return DEFAULT_INSTANCE;
                case 6:
                    s1_2 parser = PARSER;
                    if (parser == null) {
                        synchronized (CarlifeThemeState.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new f0_2();
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(CarlifeThemeState prototype) {
            return (Builder) ((e0_2) DEFAULT_INSTANCE.createBuilder(prototype));
        }

        public static final class Builder extends e0_2 implements CarlifeThemeStateOrBuilder {

            @Override // com.baidu.carlife.protobuf.CarlifeThemeStateProto.CarlifeThemeStateOrBuilder
            public boolean hasThemeModes() {
                return ((CarlifeThemeState) this.instance).hasThemeModes();
            }

            @Override // com.baidu.carlife.protobuf.CarlifeThemeStateProto.CarlifeThemeStateOrBuilder
            public int getThemeModes() {
                return ((CarlifeThemeState) this.instance).getThemeModes();
            }

            public Builder setThemeModes(int value) {
                copyOnWrite();
                ((CarlifeThemeState) this.instance).setThemeModes(value);
                return this;
            }

            public Builder clearThemeModes() {
                copyOnWrite();
                ((CarlifeThemeState) this.instance).clearThemeModes();
                return this;
            }

            private Builder() {
                super(CarlifeThemeState.DEFAULT_INSTANCE);
            }
        }

        public static CarlifeThemeState parseFrom(ByteBuffer data) {
            return (CarlifeThemeState) j0_2.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static CarlifeThemeState parseFrom(ByteBuffer data, y_2 extensionRegistry) {
            return (CarlifeThemeState) j0_2.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CarlifeThemeState parseFrom(l_2 data) {
            return (CarlifeThemeState) j0_2.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static CarlifeThemeState parseFrom(l_2 data, y_2 extensionRegistry) {
            return (CarlifeThemeState) j0_2.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CarlifeThemeState parseFrom(byte[] data) {
            return (CarlifeThemeState) j0_2.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static CarlifeThemeState parseFrom(byte[] data, y_2 extensionRegistry) {
            return (CarlifeThemeState) j0_2.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CarlifeThemeState parseFrom(InputStream input) {
            return (CarlifeThemeState) j0_2.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static CarlifeThemeState parseFrom(InputStream input, y_2 extensionRegistry) {
            return (CarlifeThemeState) j0_2.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static CarlifeThemeState parseDelimitedFrom(InputStream input) {
            return (CarlifeThemeState) j0_2.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static CarlifeThemeState parseDelimitedFrom(InputStream input, y_2 extensionRegistry) {
            return (CarlifeThemeState) j0_2.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static CarlifeThemeState parseFrom(p_2 input) {
            return (CarlifeThemeState) j0_2.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static CarlifeThemeState parseFrom(p_2 input, y_2 extensionRegistry) {
            return (CarlifeThemeState) j0_2.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static s1_2 parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }
}
