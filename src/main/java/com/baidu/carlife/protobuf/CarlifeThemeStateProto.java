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

public final class CarlifeThemeStateProto {

    public interface CarlifeThemeStateOrBuilder extends MessageLiteOrBuilder {
        @Override // com.google.protobuf.MessageLiteOrBuilder
        MessageLite getDefaultInstanceForType();

        int getThemeModes();

        boolean hasThemeModes();

        @Override // com.google.protobuf.MessageLiteOrBuilder
        boolean isInitialized();
    }

    private CarlifeThemeStateProto() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static final class CarlifeThemeState extends GeneratedMessageLite<CarlifeThemeState, CarlifeThemeState.Builder> implements CarlifeThemeStateOrBuilder {
        private static final CarlifeThemeState DEFAULT_INSTANCE;
        private static volatile Parser PARSER = null;
        public static final int THEMEMODES_FIELD_NUMBER = 1;
        private int bitField0_;
        private byte memoizedIsInitialized = 2;
        private int themeModes_;

        static {
            CarlifeThemeState carlifeThemeState = new CarlifeThemeState();
            DEFAULT_INSTANCE = carlifeThemeState;
            GeneratedMessageLite.registerDefaultInstance(CarlifeThemeState.class, carlifeThemeState);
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
                    return new CarlifeThemeState();
                case 4:
                    return new Builder();
                case 5:
                    return DEFAULT_INSTANCE;
                case 6:
                    Parser parser = PARSER;
                    if (parser == null) {
                        synchronized (CarlifeThemeState.class) {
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

        public static Builder newBuilder(CarlifeThemeState prototype) {
            return (Builder) ((GeneratedMessageLite.Builder) DEFAULT_INSTANCE.createBuilder(prototype));
        }

        public static final class Builder extends GeneratedMessageLite.Builder<CarlifeThemeState, Builder> implements CarlifeThemeStateOrBuilder {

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

        public static CarlifeThemeState parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (CarlifeThemeState) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static CarlifeThemeState parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (CarlifeThemeState) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CarlifeThemeState parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (CarlifeThemeState) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static CarlifeThemeState parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (CarlifeThemeState) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CarlifeThemeState parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (CarlifeThemeState) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static CarlifeThemeState parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (CarlifeThemeState) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CarlifeThemeState parseFrom(InputStream input) throws IOException {
            return (CarlifeThemeState) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static CarlifeThemeState parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (CarlifeThemeState) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static CarlifeThemeState parseDelimitedFrom(InputStream input) throws IOException {
            return (CarlifeThemeState) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static CarlifeThemeState parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (CarlifeThemeState) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static CarlifeThemeState parseFrom(CodedInputStream input) throws IOException {
            return (CarlifeThemeState) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static CarlifeThemeState parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (CarlifeThemeState) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Parser parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }
}
