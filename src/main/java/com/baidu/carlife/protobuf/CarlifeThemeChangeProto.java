package com.baidu.carlife.protobuf;

import com.google.protobuf.GeneratedMessageLite.MethodToInvoke;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Parser;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class CarlifeThemeChangeProto {

    public interface CarlifeThemeChangeOrBuilder extends MessageLiteOrBuilder {
        @Override // com.google.protobuf.MessageLiteOrBuilder
        MessageLite getDefaultInstanceForType();

        int getThemeModes();

        boolean hasThemeModes();

        @Override // com.google.protobuf.MessageLiteOrBuilder
        boolean isInitialized();
    }

    private CarlifeThemeChangeProto() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static final class CarlifeThemeChange extends GeneratedMessageLite<CarlifeThemeChange, CarlifeThemeChange.Builder> implements CarlifeThemeChangeOrBuilder {
        private static final CarlifeThemeChange DEFAULT_INSTANCE;
        private static volatile Parser PARSER = null;
        public static final int THEMEMODES_FIELD_NUMBER = 1;
        private int bitField0_;
        private byte memoizedIsInitialized = 2;
        private int themeModes_;

        static {
            CarlifeThemeChange carlifeThemeChange = new CarlifeThemeChange();
            DEFAULT_INSTANCE = carlifeThemeChange;
            GeneratedMessageLite.registerDefaultInstance(CarlifeThemeChange.class, carlifeThemeChange);
        }

        private CarlifeThemeChange() {
        }

        public boolean hasThemeModes() {
            return (this.bitField0_ & 1) != 0;
        }

        @Override // com.baidu.carlife.protobuf.CarlifeThemeChangeProto.CarlifeThemeChangeOrBuilder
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

        public static CarlifeThemeChange getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method.ordinal()) {
                case 0:
                    return Byte.valueOf(this.memoizedIsInitialized);
                case 1:
                    this.memoizedIsInitialized = (byte) (arg0 == null ? 0 : 1);
                    return null;
                case 2:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0001\u0000\u0001\u0001\u0001\u0001\u0000\u0000\u0001\u0001\u1504\u0000", new Object[]{"bitField0_", "themeModes_"});
                case 3:
                    return new CarlifeThemeChange();
                case 4:
                    return new Builder();
                case 5:
                    return DEFAULT_INSTANCE;
                case 6:
                    Parser parser = PARSER;
                    if (parser == null) {
                        synchronized (CarlifeThemeChange.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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

        public static Builder newBuilder(CarlifeThemeChange prototype) {
            return (Builder) ((GeneratedMessageLite.Builder) DEFAULT_INSTANCE.createBuilder(prototype));
        }

        public static final class Builder extends GeneratedMessageLite.Builder<CarlifeThemeChange, Builder> implements CarlifeThemeChangeOrBuilder {

            @Override // com.baidu.carlife.protobuf.CarlifeThemeChangeProto.CarlifeThemeChangeOrBuilder
            public boolean hasThemeModes() {
                return ((CarlifeThemeChange) this.instance).hasThemeModes();
            }

            @Override // com.baidu.carlife.protobuf.CarlifeThemeChangeProto.CarlifeThemeChangeOrBuilder
            public int getThemeModes() {
                return ((CarlifeThemeChange) this.instance).getThemeModes();
            }

            public Builder setThemeModes(int value) {
                copyOnWrite();
                ((CarlifeThemeChange) this.instance).setThemeModes(value);
                return this;
            }

            public Builder clearThemeModes() {
                copyOnWrite();
                ((CarlifeThemeChange) this.instance).clearThemeModes();
                return this;
            }

            private Builder() {
                super(CarlifeThemeChange.DEFAULT_INSTANCE);
            }
        }

        public static CarlifeThemeChange parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (CarlifeThemeChange) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static CarlifeThemeChange parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (CarlifeThemeChange) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CarlifeThemeChange parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (CarlifeThemeChange) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static CarlifeThemeChange parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (CarlifeThemeChange) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CarlifeThemeChange parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (CarlifeThemeChange) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static CarlifeThemeChange parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (CarlifeThemeChange) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CarlifeThemeChange parseFrom(InputStream input) throws IOException {
            return (CarlifeThemeChange) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static CarlifeThemeChange parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (CarlifeThemeChange) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static CarlifeThemeChange parseDelimitedFrom(InputStream input) throws IOException {
            return (CarlifeThemeChange) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static CarlifeThemeChange parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (CarlifeThemeChange) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static CarlifeThemeChange parseFrom(CodedInputStream input) throws IOException {
            return (CarlifeThemeChange) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static CarlifeThemeChange parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (CarlifeThemeChange) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Parser parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }
}
